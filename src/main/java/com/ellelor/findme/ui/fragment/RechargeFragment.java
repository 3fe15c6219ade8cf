/*
 * Shows recharge packages with the current balance and runs a top-up through Alipay or WeChat.
 * onActivityCreated requests the package list from BillingApi and hands it to both the
 * rechargeItems field and RechargeAdapter. A tap opens PaySelectDialog, whose listener callbacks
 * pick the channel. Each channel first asks BillingApi for a signed order and then passes it to
 * the payment helper; a reported success fetches the bill from BillCache and subscribes
 * showBalance to its updates. The paying flag, shared by the tap handler and onDismissed, lets
 * only one dialog open at a time.
 */
package com.ellelor.findme.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.AliPaySign;
import com.ellelor.findme.model.BillInfo;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.RechargeItem;
import com.ellelor.findme.model.WechatPay;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.repo.cache.BillCache;
import com.ellelor.findme.ui.dialog.PaySelectDialog;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.ellelor.social.pay.alipay.AliPayHelper;
import com.ellelor.social.pay.wechat.WechatPayClient;
import com.ellelor.social.util.DeviceUtil;

import java.util.List;

public class RechargeFragment extends TabContainerFragment implements PaySelectDialog.PayListener {

    private TextView balanceText;
    /**
     * The same list the adapter shows, so a tapped position indexes it directly; it stays null
     * until the first load succeeds.
     */
    private List<RechargeItem> rechargeItems;
    private RechargeAdapter adapter;
    /**
     * True from a tap until the dialog reports dismissal; while it is set, further taps are
     * ignored, so a double tap opens only one dialog.
     */
    private boolean paying;

    private void initView(View root) {
        balanceText = root.findViewById(R.id.my_money);
        ListView listView = root.findViewById(R.id.list_view);
        adapter = new RechargeAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!paying) {
                paying = true;
                // The position is valid here because the adapter counts exactly this list, which
                // setItems hands to both.
                RechargeItem rechargeItem = rechargeItems.get(position);
                PaySelectDialog paySelectDialog = new PaySelectDialog(getContext(), rechargeItem);
                paySelectDialog.setListener(this);
                paySelectDialog.show();
            }
        });
    }

    private void showBalance(BillInfo bill) {
        // The (int) cast drops any fraction, so a balance of 12.5 would read as 12.
        balanceText.setText(String.valueOf((int) bill.getBalance()));
    }

    @SuppressLint("CheckResult")
    private void loadRechargeItems() {
        // Failures only reach logBalanceError, so the list stays empty (the adapter counts 0 for
        // null items) if loading fails.
        DataProvider.getService(BillingApi.class)
                .getRechargeItems()
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(this::onItemsLoaded, RechargeFragment::logBalanceError);
    }

    /**
     * Logs only the message text; nothing is shown to the user.
     */
    private static void logBalanceError(Throwable e) {
        LogUtils.logInfo(e.getMessage());
    }

    private void onItemsLoaded(Optional<List<RechargeItem>> optional) {
        setItems(optional.get());
    }

    /**
     * Keeps the field and the adapter pointing at the same list, which the click handler relies
     * on.
     */
    private void setItems(List<RechargeItem> rechargeItems) {
        this.rechargeItems = rechargeItems;
        adapter.setData(rechargeItems);
    }

    /**
     * Left empty because the view is built in onCreateView and filled from onActivityCreated.
     */
    @Override
    protected void initContent() {

    }

    // Channel 1 pays with Alipay, any other channel with WeChat.
    @Override
    public void onPaySelected(RechargeItem rechargeItem, int payChannel) {
        if (payChannel == 1) {
            payWithAlipay(rechargeItem);
        } else {
            payWithWechat(rechargeItem);
        }
    }

    @Override
    public void onDismissed() {
        // Reopens taps on the list whether or not a payment was started from the dialog.
        paying = false;
    }

    @SuppressLint("CheckResult")
    private void payWithWechat(RechargeItem rechargeItem) {
        // The item is captured in the lambda so it travels with the returned order to
        // startWechatPay; errors are only logged.
        DataProvider.getService(BillingApi.class)
                .wechatPrepay(LoginSession.getCurrentUser().getUserId(), rechargeItem.getId(), 1, DeviceUtil.getDeviceId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(optional -> onWechatOrderReady(rechargeItem, optional), RechargeFragment::logWechatError);
    }

    private void onWechatOrderReady(RechargeItem rechargeItem, Optional<WechatPay> optional) {
        startWechatPay(optional.get(), rechargeItem);
    }

    private void startWechatPay(WechatPay wechatPay, RechargeItem item) {
        // Registration uses the app id returned with this order, so it is repeated on every
        // payment.
        WechatPayClient.register(getContext(), wechatPay.getAppId());
        // Every field of the server order is passed through unchanged; the callback maps success
        // to onPaySuccess, and errors or cancellation to a toast.
        WechatPayClient.getInstance().pay(wechatPay.getAppId(), wechatPay.getPartnerId(), wechatPay.getPrepayId(), wechatPay.getPackageValue(),
                wechatPay.getNonceStr(), wechatPay.getTimeStamp(), wechatPay.getSign(), new WechatPayClient.WechatPayCallback() {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onSuccess() {
                        onPaySuccess();
                    }

                    @Override
                    public void onError(int errCode) {
                        // The error code is neither shown nor logged; every failure gets the same
                        // message.
                        ToastUtils.showMessage(getContext(), getString(R.string.pay_fail));
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showMessage(getContext(), getString(R.string.pay_cancel));
                    }
                });

    }

    @SuppressLint("CheckResult")
    private void payWithAlipay(RechargeItem rechargeItem) {
        // Same flow as WeChat, but the server returns one signed order string for the Alipay
        // helper.
        DataProvider.getService(BillingApi.class)
                .aliPaySign(LoginSession.getCurrentUser().getUserId(), 1, rechargeItem.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(optional -> onAlipayOrderReady(rechargeItem, optional), RechargeFragment::logAlipayError);
    }

    private static void logAlipayError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private static void logWechatError(Throwable throwable) {
        LogUtils.logInfo(throwable.getMessage());
    }

    private void onAlipayOrderReady(RechargeItem rechargeItem, Optional<AliPaySign> optional) {
        startAlipayPay(optional.get().getAliPaySign(), rechargeItem);
    }

    private void startAlipayPay(String aliPaySign, RechargeItem item) {
        // The helper is built and paid in one expression; onWaiting is empty, so a pending result
        // gives no feedback.
        new AliPayHelper(getContext(), aliPaySign, new AliPayHelper.AliPayCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void onSuccess() {
                onPaySuccess();
            }

            @Override
            public void onError(int errCode) {
                ToastUtils.showMessage(getContext(), getString(R.string.pay_fail));
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onCancel() {
                ToastUtils.showMessage(getContext(), getString(R.string.pay_cancel));
            }
        }).pay();
    }

    /**
     * Shared by both channels: it shows a success toast, then refreshes the balance.
     */
    private void onPaySuccess() {
        ToastUtils.showMessage(getContext(), getString(R.string.pay_success));
        listenBalanceChanges();
    }

    private void listenBalanceChanges() {
        // Fetches the bill first; only on success does it start observing the cached bill, and a
        // failed fetch leaves the shown balance as it was.
        BillCache.getInstance().fetchBill(new BillCache.BillCallback() {
            @Override
            public void onSuccess(BillInfo billInfo) {
                removeFromParent();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @SuppressLint("CheckResult")
    private void removeFromParent() {
        // Each call adds a subscription that writes every bill emitted by BillCache into
        // balanceText.
        BillCache.getInstance().observeBill().subscribe(this::showBalance);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter from initView already exists when the items
        // arrive.
        loadRechargeItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before returning, so that balanceText and the adapter are set before
        // onActivityCreated uses them.
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to the cached bill each time the fragment resumes, so the balance label
        // follows BillCache while the fragment is shown.
        removeFromParent();
    }

    /**
     * Adapter over the recharge items that recycles rows through a view holder stored in each
     * row's tag.
     */
    public class RechargeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RechargeItem> items;

        RechargeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<RechargeItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null items, before the first load, give an empty list rather than an exception.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeViewHolder holder;
            // A holder is inflated and tagged only for new rows; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.recharge_item_layout, parent, false);
                holder = new RechargeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RechargeViewHolder) convertView.getTag();
            }
            if (items != null) {
                // The value is cast to int, a null description shows as an empty string, and the
                // price fills the recharge_price format string.
                holder.valueText.setText(String.valueOf((int) items.get(position).getValue()));
                holder.descText.setText(items.get(position).getDescription() == null ? "" : items.get(position).getDescription());
                holder.priceText.setText(getString(R.string.recharge_price, String.valueOf(items.get(position).getPrice())));
            }
            return convertView;
        }

        private class RechargeViewHolder {
            TextView valueText;
            TextView descText;
            TextView priceText;

            RechargeViewHolder(View rootView) {
                valueText = rootView.findViewById(R.id.u_bi_tv);
                descText = rootView.findViewById(R.id.present_tv);
                priceText = rootView.findViewById(R.id.recharge_money_tv);
            }
        }
    }
}
