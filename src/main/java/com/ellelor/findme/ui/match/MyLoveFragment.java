/*
 * Shows match items from the getConcerns endpoint for the current account, with an invite button
 * that opens the share screen. Tapping an item's flower button opens a ProfessDialog for that
 * item's user, or a CheckProfileDialog when the logged-in user's video auth is not 2.
 */
package com.ellelor.findme.ui.match;

import android.view.View;

import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.PageC;
import com.ellelor.findme.model.Result;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.repo.api.ConcernApi;
import com.ellelor.findme.repo.database.enrty.MatchItem;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.dialog.CheckProfileDialog;
import com.ellelor.findme.ui.dialog.ProfessDialog;
import com.ellelor.findme.ui.share.ShareActivity;

import io.reactivex.Observable;

public class MyLoveFragment extends BaseMatchFragment {

    @Override
    protected void initView(View view) {
        mMatchInvite.setVisibility(View.VISIBLE);
        mMatchTitle.setText(R.string.today_left_love);
        mEmptyIcon.setImageResource(R.drawable.icon_empty_mylove);
        mMatchInvite.setOnClickListener(this::onInviteClick);
    }

    @Override
    public int getItemLayout() {
        // Layout variant 0 for the base adapter.
        return 0;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.match_mine_love_empty);
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.string_match_network_error);
    }

    @Override
    protected void onItemClicked(View view, int position) {
        // Position -1 is ignored before any paginator lookup is made with it.
        if (position == -1) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.match_flower) {
            MatchItem item = paginator.getItem(position);
            // Uses the first album entry as the video URL, or an empty string when the album list
            // is empty.
            String videoUrl = item.getAlbumList().size() > 0 ? item.getAlbumList().get(0) : "";
            UserInfo info = LoginSession.getCurrentUser();
            // With no logged-in user the check is skipped and the ProfessDialog opens.
            if (info != null && info.getVideoAuth() != 2) {
                new CheckProfileDialog(getActivity(), 0).show();
            } else {
                new ProfessDialog(getActivity(), item.getUserId(), videoUrl, item.getNickname(), item.getVipType()).show();
            }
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
                .getConcerns(AppSession.getCurrentAccount(), page);
    }

    @Override
    public void onPageFailed(int resultLength) {
        // Writes the passed count into the header number.
        mMatchNum.setText(String.valueOf(resultLength));
    }

    private void onInviteClick(View view) {
        ShareActivity.start(getActivity());
    }
}
