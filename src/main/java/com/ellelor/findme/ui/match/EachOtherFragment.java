/*
 * Shows a paged list of match items fetched from the getFriends endpoint for the current account,
 * reusing the list handling of BaseMatchFragment. Each time the base class notifies a changed
 * range, the fragment posts a type 5 MatchEvent carrying the paginator's current size, and the
 * hosting activity turns it into a tab choice. A 9002 listener is registered once the activity
 * exists and removed in onDestroy. It only marks the list stale; the reload waits until onResume
 * calls refreshIfNeeded.
 */
package com.ellelor.findme.ui.match;

import android.os.Bundle;
import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.notification.NotificationCenter;
import com.ellelor.findme.notification.CustomNotificationReceiver;
import com.ellelor.findme.event.MatchEvent;
import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.session.SessionHelper;
import com.netease.nim.uikit.RxBus;

import io.reactivex.Observable;

public class EachOtherFragment extends BaseMatchFragment {

    @Override
    public int getItemLayout() {
        // Layout variant 2 for the base adapter; MyLoveFragment uses 0 and LoveMeFragment uses 1.
        return 2;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.match_eachother_empty);
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.string_match_network_error);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Recounts the 9002 key each time this tab becomes current, so MatchActivity's count
        // listener can update the tab dot.
        NotificationCenter.getInstance().refreshCountAsync(9002);
    }

    @Override
    protected void notifyRange(int positionStart, int itemCount) {
        super.notifyRange(positionStart, itemCount);
        // MatchActivity reacts only to type 5 and passes the size to selectTab, so a size of 0
        // selects tab 0 and, for example, a size of 4 selects tab 1.
        RxBus.get().post(new MatchEvent(5, paginator.getSize()));
    }

    @Override
    protected void initView(View view) {
        mMatchTitle.setText(R.string.today_matched);
        mEmptyIcon.setImageResource(R.drawable.icon_empty_each_other);
        mSplitView.setVisibility(View.GONE);
    }

    @Override
    protected void onItemClicked(View view, int position) {
        // Position -1 is ignored before any paginator lookup is made with it.
        if (position == -1) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.match_msg) {
            // Only the message button reacts, opening a chat session with the clicked item's user
            // id.
            SessionHelper.startSession(getActivity(), paginator.getItem(position).getUserId());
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
                .getFriends(AppSession.getCurrentAccount(), page);
    }

    @Override
    public void onPageFailed(int resultLength) {
        // Writes the passed count into the header number.
        mMatchNum.setText(String.valueOf(resultLength));
    }

    @Override
    public void onLeave() {
    }

    /**
     * Held in a field so both setListener calls get the same instance, letting onDestroy remove
     * exactly what onActivityCreated added.
     */
    private CustomNotificationReceiver.CustomReceiveListener listener =
            (event, type) -> onEventRefresh(event, type);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CustomNotificationReceiver.getInstance()
                .setListener(9002, listener, true);
    }

    private void onEventRefresh(String event, String type) {
        markStale();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomNotificationReceiver.getInstance()
                .setListener(9002, listener, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if markStale ran since the last load, for example after a 9002 notification
        // arrived while the fragment was paused.
        refreshIfNeeded();
    }

}
