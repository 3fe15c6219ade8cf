/*
 * Lets the user act on another user whose id arrives in the "user_info" extra: a report
 * (TipOffDialog) and cancelling a match (CancelMatchDialog). onCreate binds both click targets,
 * then asks ConcernApi for the match state, and the match view stays visible only when that state
 * is 3. A successful report shows a confirmation dialog, and the cancel callback hides the match
 * view.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.ui.dialog.CancelMatchDialog;
import com.ellelor.findme.ui.dialog.OneButtonDialog;
import com.ellelor.findme.ui.dialog.TipOffDialog;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.TextHelper;

import io.reactivex.internal.functions.Functions;

public class MoreInfoActivity extends TitleActivity {

    /**
     * Assigned in onDefaultChosen, which must run before the async match-state result touches it.
     */
    private TextView matchView;

    private String targetUserId;

    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, MoreInfoActivity.class);
        intent.putExtra("user_info", userId);
        context.startActivity(intent);
    }

    /**
     * Bound to matchView; opens the cancel-match dialog for the target user.
     */
    private void onRightLayoutClick(View view) {
        showReportDialog();
    }

    private void onLeftLayoutClick(View view) {
        showTipOffDialog();
    }

    private void hideMatchView() {
        matchView.setVisibility(View.GONE);
    }

    private void showReportDialog() {
        CancelMatchDialog dialog = new CancelMatchDialog(this, targetUserId);
        dialog.setCallback(this::hideMatchView);
        dialog.show();
    }

    /**
     * One-button confirmation whose content is a copyable span built from two string resources.
     */
    private void showTipOffSuccess() {
        new OneButtonDialog(this)
                .setTitleText(getString(R.string.info_card_tip_off_success_1))
                .setContent(TextHelper.buildCopyableSpan(this, getString(R.string.special_kefu_prefix),
                        getString(R.string.info_coar_tip_off_dialog_content_suffix), "ExampleApp"))
                .setButtonText(getString(R.string.iknow))
                .show();
    }

    private void onDefaultChosen() {
        View tipOffLayout = findViewById(R.id.tip_off_layout);
        matchView = findViewById(R.id.match_view);
        tipOffLayout.setOnClickListener(this::onLeftLayoutClick);
        matchView.setOnClickListener(this::onRightLayoutClick);
    }

    private void showTipOffDialog() {
        TipOffDialog dialog = new TipOffDialog(this, targetUserId);
        dialog.setCallback(this::showTipOffSuccess);
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void onDismissed() {
        // Errors are ignored, so the match view keeps whatever visibility the layout gave it.
        DataProvider.getService(ConcernApi.class)
                .getMatchState(AppSession.getCurrentAccount(), targetUserId)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(result -> updateMatchViewVisibility((int) result), Functions.emptyConsumer());
    }

    /**
     * Only state 3 shows the match view; any other value hides it.
     */
    private void updateMatchViewVisibility(int result) {
        matchView.setVisibility(result == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        setTitle(getString(R.string.more));
        targetUserId = getIntent().getStringExtra("user_info");
        // Must come before onDismissed so matchView is set when the result arrives.
        onDefaultChosen();
        onDismissed();
    }
}
