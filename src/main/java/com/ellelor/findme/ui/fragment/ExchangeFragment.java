/*
 * Shows the logged-in user's bill figures on an exchange screen and sends its two buttons to a
 * user-exchange activity or a gift-exchange web page. onCreateView inflates the layout, and
 * bindViews caches the four text views and wires both clicks. onResume then calls loadBill every
 * time the fragment resumes, so the figures refresh after the user returns from either screen. The
 * bill arrives through a BillCache callback that writes into the cached views, so bindViews must
 * have run before loadBill. On failure the previous text stays as it was.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.ui.activity.UserExchangeActivity;
import com.ellelor.findme.ui.activity.WebViewActivity;

/**
 * 兑换页
 */
public class ExchangeFragment extends TabContainerFragment {

    // UI
    private TextView shellText;
    private TextView historyIncomeText;
    private TextView presentNumText;
    private TextView flowerNumText;

    private void bindViews(View root) {
        shellText = root.findViewById(R.id.shell_tv);
        historyIncomeText = root.findViewById(R.id.history_income);
        presentNumText = root.findViewById(R.id.present_num);
        flowerNumText = root.findViewById(R.id.flower_num);

        root.findViewById(R.id.exchange_u).setOnClickListener(this::onUserExchangeClick);
        root.findViewById(R.id.exchange_gift).setOnClickListener(this::onGiftClick);
    }

    private void onGiftClick(View v) {
        openGiftExchange();
    }

    @SuppressLint("CheckResult")
    private void loadBill() {
        BillCache.getInstance().fetchBill(new BillCache.BillCallback() {
            @Override
            public void onSuccess(BillInfo bill) {
                // Shell and history income are cast to int, so a fractional value such as 12.9
                // shows as 12.
                shellText.setText(String.valueOf((int) bill.getShell()));
                historyIncomeText.setText(getString(R.string.total_num, String.valueOf((int) bill.getHistoryIncome())));
                // Present and flower counts are passed straight into their format strings without
                // a cast.
                presentNumText.setText(getString(R.string.piece_count, bill.getPresentNum()));
                flowerNumText.setText(getString(R.string.flower_count, bill.getFlowerNum()));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void onUserExchangeClick(View v) {
        UserExchangeActivity.start(getActivity());
    }

    private void openGiftExchange() {
        // The gift page opens only when a user is logged in; otherwise the click does nothing.
        if (LoginSession.getCurrentUser() != null) {
            WebViewActivity.startWithTitle(getContext(), "https://web.app.example/h5/#!/Exchange/", getString(R.string.exchange_gift));
        }
    }

    @Override
    protected void initContent() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_exchange, container, false);

        bindViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here rather than in onCreateView refreshes the figures on every return to the
        // page.
        loadBill();
    }
}
