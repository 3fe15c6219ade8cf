/*
 * Shows the match items from the getFans endpoint, gated on the result of isVipUser. Users who
 * pass see the list and its error states; others see a VIP purchase panel and only a count text.
 * Liking an item goes through a MatchController created in onCreate. On success the item leaves
 * the paginator and adapter and the shown count drops by one; on failure the holder's love icon is
 * reset. The list is marked stale by 9001 notifications and by VipChangeEvent on the RxBus, and
 * onResume performs the reload.
 */
package com.ellelor.findme.ui.match;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.event.VipChangeEvent;
import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.cache.PrefCache;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.VipActivity;
import com.ellelor.findme.ui.match2.MatchController;
import com.ellelor.findme.ui.viewholder.MatchViewHolder;
import com.netease.nim.uikit.RxBus;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public class LoveMeFragment extends BaseMatchFragment {

    @BindView(R.id.buy_vip)
    TextView mBuyVip;
    @BindView(R.id.vip_view)
    FrameLayout mVipView;
    @BindView(R.id.love_number)
    TextView mLoveNumber;

    /**
     * Posted with a delay after a successful like, to update the snapped holder's remaining count
     * from preferences.
     */
    private Runnable refreshTask = () -> refreshLeftNum();
    /**
     * Assigned in onCreate, so sendLike depends on onCreate having run.
     */
    private MatchController likeHelper;
    /**
     * Last MatchViewHolder reported by onSnapViewChanged; refreshLeftNum writes to it and does
     * nothing while it is null.
     */
    private MatchViewHolder currentHolder;
    /**
     * Count last passed to onPageFailed, used as the base for the decrement after each successful
     * like.
     */
    private int matchCount;

    @Override
    public int getItemLayout() {
        // Layout variant 1 for the base adapter.
        return 1;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.match_loveme_empty);
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.string_match_network_error);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        NotificationCenter.getInstance().refreshCountAsync(9001);
    }

    @Override
    protected void notifyRange(int positionStart, int itemCount) {
        // Non-VIP users get no adapter range updates, and initView has already hidden their list
        // view.
        if (isVipUser()) {
            super.notifyRange(positionStart, itemCount);
        }
    }

    @Override
    public void onSnapViewChanged(RecyclerView.ViewHolder previous, RecyclerView.ViewHolder view) {
        if (view instanceof MatchViewHolder) {
            // Holders of other types leave currentHolder unchanged, but the base handler still
            // runs for every snap change.
            currentHolder = (MatchViewHolder) view;
        }
        super.onSnapViewChanged(previous, view);
    }

    @Override
    protected void initView(View view) {
        mMatchTitle.setText(R.string.love_me);
        mSplitView.setVisibility(View.GONE);
        mEmptyIcon.setImageResource(R.drawable.icon_empty_each_other);
        mEmptyIcon.setImageResource(R.drawable.match_vip_icon);
        // The list and the VIP panel are shown one at a time, decided by isVipUser when the view
        // is set up.
        mDataView.setVisibility(isVipUser() ? View.VISIBLE : View.GONE);
        mVipView.setVisibility(isVipUser() ? View.GONE : View.VISIBLE);
        mBuyVip.setOnClickListener(this::onBuyVipClick);
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (position == -1) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.match_love) {
            // Depends on the clicked position still having a bound MatchViewHolder at this moment.
            MatchViewHolder holder = (MatchViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
            holder.release();
            sendLike(position, paginator.getItem(position), holder);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (isRefresh) {
            paginator.refresh();
        } else {
            paginator.loadMore();
        }
    }

    @Override
    protected Observable<Result<PageC<MatchItem>>> fetchPage(int page) {
        return DataProvider.getService(ConcernApi.class)
                .getFans(AppSession.getCurrentAccount(), page);
    }

    @Override
    public void onPageFailed(int resultLength) {
        if (isVipUser()) {
            mMatchNum.setText(String.valueOf(resultLength));
        } else {
            // Non-VIP users see the count inside a formatted string in the VIP panel instead of
            // the header number.
            mLoveNumber.setText(getString(R.string.love_you_number, resultLength));
        }
        matchCount = resultLength;
    }

    @Override
    protected void showErrorState() {
        // Error and network states are suppressed for non-VIP users, so the VIP panel stays in
        // place.
        if (isVipUser()) {
            super.showErrorState();
        }
    }

    @Override
    protected void showNetworkError() {
        if (isVipUser()) {
            super.showNetworkError();
        }
    }

    private void refreshLeftNum() {
        if (currentHolder != null) {
            int leftNum = PrefCache.getInt("LEFT_NUM", 0);
            currentHolder.setLeftNum(leftNum);
        }
    }

    @SuppressLint("CheckResult")
    private void sendLike(final int postion, final MatchItem item, final MatchViewHolder holder) {
        // Returns before any animation or request when the controller reports that a profile is
        // required.
        if (likeHelper.checkProfileRequired()) {
            return;
        }
        holder.startAnimation();
        likeHelper.sendMatch(item, 1);
        // Each call replaces the controller's listener, so a result is handled with the index,
        // item and holder captured by the latest sendLike.
        likeHelper.setMatchListener((position, model) -> onLikeCallback(postion, item, holder, position, model));
    }

    private void onLikeCallback(int index, MatchItem item, MatchViewHolder holder,
                                int result, MatchItem match) {
        // The callback's own item is ignored; only its result code and the captured item are used.
        handleLikeResult(index, result, item, holder);
    }

    private void handleLikeResult(int index, int result, MatchItem item,
                                  MatchViewHolder holder) {
        // -1 is treated as failure; any other result counts as a successful like.
        if (result != -1) {
            MatchItem mine = paginator.getItem(index);
            // remove the item at its position, or wherever it has moved to
            if (mine != null && mine.equals(item)
                    || (index = paginator.getItems().indexOf(item)) > -1) {
                // Example: index 2 was liked but the item has since moved to 1, so the getItem
                // check fails, indexOf reassigns index to 1, and index 1 is removed.
                paginator.removeItemAt(index);
                adapter.notifyItemRemoved(index);
            }

            View view = paginator.getSize() == 0 ? mDataView : mDataView;
            // An emptied list shows the error state after 700 ms; otherwise the remaining-count
            // refresh runs after the same delay.
            Runnable runnable = paginator.getSize() == 0 ? this::showErrorState : refreshTask;
            view.postDelayed(runnable, 700);
            // Decrements from the stored count, for example 5 to 4, and onPageFailed stores the
            // new value so successive likes keep counting down.
            onPageFailed(matchCount - 1);
        } else {
            // On failure the item stays in the list and only the icon is restored.
            holder.resetLoveIcon();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 9001 notifications mark the list stale. The same key and listener are unregistered in
        // onDestroy.
        CustomNotificationReceiver.getInstance()
                .setListener(9001, eventListener, true);
        // The VIP subscription lasts until the host activity's DESTROY event.
        subscribeEvents();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        likeHelper = new MatchController(getActivity());
    }

    private boolean isVipUser() {
        UserInfo userInfo = LoginSession.getCurrentUser();
        // Counts as VIP when the vip type is positive or the user is not male; with no logged-in
        // user it returns false, so the VIP panel shows.
        return userInfo != null && (userInfo.getVipType() > 0 || !userInfo.isMale());
    }

    @SuppressLint({"CheckResult"})
    private void subscribeEvents() {
        // hideVipView runs before onVipChanged for each event on the main thread, and errors are
        // dropped by the empty consumer.
        RxBus.get().toObservable(VipChangeEvent.class)
                .compose(bindUntilActivityEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::hideVipView)
                .subscribe(this::onVipChanged, Functions.emptyConsumer());
    }

    private void hideVipView(VipChangeEvent vipChangeEvent) {
        mVipView.setVisibility(View.GONE);
    }

    private void onVipChanged(VipChangeEvent e) {
        markStale();
    }

    private void onEventRefresh(String event, String type) {
        markStale();
    }

    private CustomNotificationReceiver.CustomReceiveListener eventListener =
            (event, type) -> onEventRefresh(event, type);

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomNotificationReceiver.getInstance()
                .setListener(9001, eventListener, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up markStale calls from VIP changes and 9001 notifications.
        refreshIfNeeded();
    }

    private void onBuyVipClick(View view) {
        // After a VipChangeEvent arrives, the panel hides and the list is marked stale.
        VipActivity.start(getActivity());
    }
}
