/*
 * Loads pages of the expressions the logged-in user received and keeps list items in step with
 * ProfessEvent broadcasts. loadPage overrides ActionFragment's page hook: it requests the given
 * page from ExpressionApi, applies the RxUtils thread and result transformers, and hands the items
 * to onDataLoaded, while any error only ends the loading state. Once the activity is created,
 * subscribeProfess listens on RxBus and passes each event's item and state to the adapter.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.ellelor.findme.event.ProfessEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.ExpressionApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.netease.nim.uikit.RxBus;
import com.trello.rxlifecycle2.android.ActivityEvent;

/**
 * 我收到的表情页
 */

public class FollowFragment extends ActionFragment {

    private void onProfessEvent(ProfessEvent event) {
        // The adapter finds the item from the event and changes its shown state without reloading
        // the page.
        adapter.updateItemState(event.getItem(), event.getState());
    }

    private static void logError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    /**
     * The error detail is dropped; only the loading indicator is stopped.
     */
    private void onLoadError(Throwable throwable) {
        finishLoading();
    }

    @SuppressLint("CheckResult")
    private void subscribeProfess() {
        RxBus.get().toObservable(ProfessEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .subscribe(event -> onProfessEvent(event), throwable -> logError(throwable));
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

        // The user id and the page number from the caller go into the request unchanged.
        DataProvider.getService(ExpressionApi.class).getReceiveExpressions(user.getUserId(), page)
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(this::onDataLoaded, throwable -> onLoadError(throwable));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        subscribeProfess();
    }
}
