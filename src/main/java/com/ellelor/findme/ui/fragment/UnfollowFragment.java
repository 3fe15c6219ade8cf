package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ExpressionApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.RxUtils;

/**
 * 我发布的表情页
 */

public class UnfollowFragment extends ActionFragment {

    private void onError(Throwable throwable) {
        finishLoading();
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadPage(int page) {
        UserInfo user = LoginSession.getCurrentUser(); // 获取当前用户
        // With no logged-in user no request is made, and the page load is finished at once.
        if (user == null) {
            finishLoading();
            return;
        }

        DataProvider.getService(ExpressionApi.class).getSendExpressions(user.getUserId(), page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onDataLoaded, throwable -> onError(throwable));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sent list shows the sender's labels and opens only the status card.
        adapter.setProviderMode(true);

        // Loading starts as soon as the activity is created, in ActionFragment.onActivityCreated.
    }
}
