/*
 * Shows the current user's verification progress and the state of three checks: type 1 video, type
 * 2 school and type 3 company. Each onResume fetches the auth info for the logged-in user, and
 * showAuthStatus draws the progress percentage and, for each list item, the label, icon, result
 * line and success mark of the matching row. The fetched status is cached so that onClick can look
 * up a row's state and ignore taps while that check is under review.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.AuthStatus;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.UserApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.RxUtils;

import io.reactivex.internal.functions.Functions;

public class UserAuthActivity extends AuthTitleActivity implements View.OnClickListener {

    private TextView jobTv;
    private ImageView videoIcon;
    private TextView videoTv;
    private TextView schoolTv;
    private ImageView schoolIcon;
    private ImageView companyIcon;
    private TextView progressText;
    /**
     * Last fetched status; while it is still null, getStatusByType reports 0 for every type.
     */
    private AuthStatus authStatus;
    private TextView videoAuthResult;
    private TextView schoolAuthResult;
    private TextView jobAuthResult;
    private ImageView videoAuthSuccess;
    private ImageView schoolAuthSuccess;
    private ImageView jobAuthSuccess;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Status 0 shows the auth_imm label, 1 in_review on a transparent background, 2 authenticated
     * and -1 auth_fail, each with its own color and background; any other value leaves the view
     * untouched.
     */
    private void applyStatusStyle(TextView textView, int value) {
        switch (value) {
            case 0:
                textView.setText(getString(R.string.auth_imm));
                textView.setTextColor(ContextCompat.getColor(this, R.color.mq_color_999999));
                textView.setBackgroundResource(R.drawable.auth_state_bg);
                break;
            case 1:
                textView.setText(getString(R.string.in_review));
                textView.setTextColor(ContextCompat.getColor(this, R.color.mq_color_F5A623));
                textView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                break;
            case 2:
                textView.setText(getString(R.string.authenticated));
                textView.setTextColor(ContextCompat.getColor(this, R.color.mq_color_48CFAD));
                textView.setBackgroundResource(R.drawable.auth_success_bg);
                break;
            case -1:
                textView.setText(getString(R.string.auth_fail));
                textView.setTextColor(ContextCompat.getColor(this, R.color.mq_color_ED5565));
                textView.setBackgroundResource(R.drawable.auth_fail_bg);
                break;
            default:
        }
    }

    /** The two parts joined by a space; an empty part is left out, so "A" and null give "A". */
    private static String joinParts(String first, String second) {
        return TextUtils.isEmpty(first) ? second
                : TextUtils.isEmpty(second) ? first
                : first + " " + second;
    }

    private void showAuthStatus(AuthStatus status) {
        authStatus = status;
        // Progress is shown with a percent sign, and a progress of exactly 0 gives the panel its
        // own background.
        progressText.setText(status.getAuthProgress() + "%");
        findViewById(R.id.process_layout).setBackgroundResource(status
                .getAuthProgress() == 0 ? R.drawable.auth_process_zero_bg : R.drawable.auth_process_bg);
        // With a null or empty list, all three labels reset to the auth_imm text in grey and all
        // three icons to their unverified images.
        if (status.getAuthStatusList() == null || status.getAuthStatusList().size() == 0) {
            jobTv.setTextColor(ContextCompat.getColor(this, R.color.mq_color_999999));
            jobTv.setText(getString(R.string.auth_imm));

            videoTv.setTextColor(ContextCompat.getColor(this, R.color.mq_color_999999));
            videoTv.setText(getString(R.string.auth_imm));

            schoolTv.setTextColor(ContextCompat.getColor(this, R.color.mq_color_999999));
            schoolTv.setText(getString(R.string.auth_imm));

            videoIcon.setImageResource(R.drawable.icon_video_unauth);
            schoolIcon.setImageResource(R.drawable.icon_university_unauth);
            companyIcon.setImageResource(R.drawable.icon_company_unauth);
        } else {
            // Each item updates only the row for its type, and unknown types are skipped; status 2
            // alone shows the verified icon, result line and success mark.
            for (int i = 0; i < status.getAuthStatusList().size(); i++) {
                AuthStatus.StatusItem item = status.getAuthStatusList().get(i);
                switch (item.getType()) {
                    case 1:
                        applyStatusStyle(videoTv, item.getStatus());
                        videoIcon.setImageResource(item.getStatus() == 2 ? R.drawable.icon_video_auth : R.drawable.icon_video_unauth);
                        videoAuthResult.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        videoAuthSuccess.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        break;
                    case 2:
                        applyStatusStyle(schoolTv, item.getStatus());
                        schoolIcon.setImageResource(item.getStatus() == 2 ? R.drawable.icon_university_auth : R.drawable.icon_university_unauth);
                        schoolAuthResult.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        schoolAuthSuccess.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        // The school result text is replaced only when university or education is
                        // non-empty; joinParts drops an empty side, so a university of "X" with no
                        // education gives just "X".
                        if (!TextUtils.isEmpty(status.getUniversity()) || !TextUtils.isEmpty(status.getEducation()))
                            schoolAuthResult.setText(joinParts(status.getUniversity(), status.getEducation()));
                        break;
                    case 3:
                        applyStatusStyle(jobTv, item.getStatus());
                        companyIcon.setImageResource(item.getStatus() == 2 ? R.drawable.icon_company_auth : R.drawable.icon_company_unauth);
                        jobAuthResult.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        jobAuthSuccess.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
                        // The same rule applies to company and title: with both present the result
                        // reads "company title", and with only one present it reads that one.
                        if (!TextUtils.isEmpty(status.getCompany()) || !TextUtils.isEmpty(status.getTitle()))
                            jobAuthResult.setText(joinParts(status.getCompany(), status.getTitle()));
                        break;
                    default:
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth);
        setTitle(getString(R.string.user_auth));
        // Loading happens in onResume rather than here, so the data is fetched again each time the
        // page returns to the foreground, for example after a verification screen closes.
        initViews();
    }

    private void initViews() {
        progressText = findViewById(R.id.precess_tv);
        jobTv = findViewById(R.id.job_tv);
        jobTv.setOnClickListener(this);
        videoTv = findViewById(R.id.video_tv);
        videoTv.setOnClickListener(this);
        schoolTv = findViewById(R.id.school_tv);
        schoolTv.setOnClickListener(this);
        videoAuthResult = findViewById(R.id.video_auth_result);
        schoolAuthResult = findViewById(R.id.school_auth_result);
        jobAuthResult = findViewById(R.id.job_auth_result);
        videoIcon = findViewById(R.id.icon_1);
        schoolIcon = findViewById(R.id.icon_2);
        companyIcon = findViewById(R.id.icon_3);
        videoAuthSuccess = findViewById(R.id.video_auth_success);
        schoolAuthSuccess = findViewById(R.id.school_auth_success);
        jobAuthSuccess = findViewById(R.id.job_auth_success);
    }

    @SuppressLint("CheckResult")
    private void applyStatusBar() {
        UserInfo currentUser = LoginSession.getCurrentUser();
        if (currentUser == null) return;
        DataProvider.getService(UserApi.class).getAuthInfo(currentUser.getUserId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::showAuthStatus, Functions.emptyConsumer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyStatusBar();
    }

    /**
     * Returns the status of the first item whose type matches, or 0 when nothing is cached, the
     * list is empty or no item matches; for example, items (1,2) and (3,1) give 1 for type 3 and 0
     * for type 2.
     */
    private int getStatusByType(int type) {
        int status = 0;
        if (authStatus == null || authStatus.getAuthStatusList() == null
                || authStatus.getAuthStatusList().size() <= 0) return status;
        for (int i = 0; i < authStatus.getAuthStatusList().size(); i++) {
            if (type == authStatus.getAuthStatusList().get(i).getType()) {
                status = authStatus.getAuthStatusList().get(i).getStatus();
                return status;
            }
        }
        return status;
    }

    @Override
    public void onClick(View v) {
        // A row in review (status 1) ignores taps; any other state, including failed or already
        // authenticated, opens the matching verification screen.
        switch (v.getId()) {
            case R.id.job_tv:
                if (getStatusByType(3) == 1) return;
                AuthCompanyActivity.start(this);
                break;
            case R.id.video_tv:
                if (getStatusByType(1) == 1) return;
                AuthVideoActivity.start(this);
                break;
            case R.id.school_tv:
                if (getStatusByType(2) == 1) return;
                AuthSchoolActivity.start(this);
                break;
        }
    }

}
