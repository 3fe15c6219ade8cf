/*
 * Loads the exchange rules into an ExchangeAdapter when created. For a tapped rule, it asks the
 * billing service to exchange coins for the current account by that rule's id. Both calls run
 * through RxUtils transformers and report failure only by a toast; a successful exchange also only
 * shows a toast.
 */
package com.ellelor.findme.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ExchangeInfo;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.ui.adapter.ExchangeAdapter;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;

/**
 * 兑换U币: lists the exchange rules; a tap exchanges shells for coins by that rule.
 */
public class UserExchangeActivity extends TitleActivity {

    private ExchangeAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserExchangeActivity.class));
    }

    @SuppressLint("CheckResult")
    private void loadRoles() {
        // Replaces the adapter's list with the server's rules and redraws it; on error the list
        // stays as it was, which is empty on the first load.
        DataProvider.getService(BillingApi.class).getCoinRoleList()
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.resultTransformer())
                .subscribe(list -> {
                    adapter.setExchanges(list);
                    adapter.notifyDataSetChanged();
                }, e -> ToastUtils.showToast(this, R.string.net_connect_error));
    }

    @SuppressLint("CheckResult")
    private void exchange(ExchangeInfo info) {
        // Each tap sends one request. The reply's content is not read; only success or failure
        // matters.
        DataProvider.getService(BillingApi.class).exchangeCoin(AppSession.getCurrentAccount(), info.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(result -> onExchanged(), e -> ToastUtils.showToast(this, R.string.exchange_fail));
    }

    private void onExchanged() {
        // The wallet's ExchangeFragment fetches the bill again when it resumes.
        ToastUtils.showToast(this, R.string.exchange_success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_exchange);
        setTitle(getString(R.string.user_exchange));
        // The adapter must exist before loadRoles runs, because its success callback writes into
        // it.
        adapter = new ExchangeAdapter(this);
        ListView listView = findViewById(R.id.exchange_list);
        listView.setAdapter(adapter);
        // The tapped position maps straight to the adapter's item, which is cast to ExchangeInfo
        // to get the rule id.
        listView.setOnItemClickListener((parent, view, position, id) -> exchange((ExchangeInfo) adapter.getItem(position)));
        loadRoles();
    }
}
