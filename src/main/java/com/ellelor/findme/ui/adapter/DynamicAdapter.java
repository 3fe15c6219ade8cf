/*
 * Shows a feed of dynamic posts, with an optional header row placed before them. Each row shows an
 * avatar, nickname, theme, text, relative time, praise and comment counts, a photo grid handled by
 * PhotoAdapter, and an optional video cover. Tapping the praise count sends a praise or cancel
 * request for the logged-in user. On success the count, icon and view tag are updated in place;
 * the tag records the current state for the next tap. The row's button opens a popup whose delete
 * entry asks for confirmation, calls the delete API, and posts a DynamicEvent on RxBus. Comment
 * taps open CommentDialog, and the count can be adjusted later with updateCommentCount.
 */
package com.ellelor.findme.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.event.DynamicEvent;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.DynamicItem;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.DynamicApi;
import com.ellelor.findme.repo.http.exception.ApiException;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.activity.VideoPlayActivity;
import com.ellelor.findme.ui.activity.WatchPhotoActivity;
import com.ellelor.findme.ui.dialog.CommentDialog;
import com.ellelor.findme.ui.dialog.HintDialog;
import com.ellelor.findme.ui.viewholder.DynamicViewHolder;
import com.ellelor.findme.ui.widget.CircleBorderImageView;
import com.ellelor.findme.util.DisplayUtils;
import com.ellelor.findme.util.RxUtils;
import com.ellelor.findme.util.ToastUtils;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The caller's list is kept by reference; addItem inserts into it, and updateCommentCount
     * edits its entries.
     */
    private List<DynamicItem> mItems;

    /**
     * Zero means no header. Any other value adds exactly one header row at position 0 and also
     * serves as that row's view type.
     */
    private int headerCount;
    private boolean praiseEnabled;
    private boolean hideLastDivider;

    /**
     * Kept so that a new menu, or the delete confirmation, can dismiss the menu currently shown.
     */
    private PopupWindow mPopupWindow;

    public DynamicAdapter(Context context) {
        mContext = context;

        headerCount = 0;
    }

    @Override
    public int getItemCount() {
        // With a header and 3 items the count is 4. With a header and a null list it is 1, so only
        // the header shows.
        int count = mItems == null ? headerCount == 0 ? 0 : 1 : mItems.size() + (headerCount == 0 ? 0 : 1);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 returns headerCount, which is 0 when there is no header, so every row shares
        // type 0 in that case.
        if (position == 0) {
            return headerCount;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DynamicViewHolder) holder, position);
    }

    /**
     * The new item goes on top; the first item creates the list. The whole list is redrawn because
     * every later position shifts.
     */
    public void addItem(DynamicItem item){
        if(mItems==null){
            mItems = new ArrayList<>();
            mItems.add(item);
        }
        else{
            mItems.add(0,item);
        }
        notifyDataSetChanged();
    }

    public void bindItem(DynamicViewHolder holder, int position) {
        // The header row takes no data binding.
        if (position == 0 && headerCount != 0) {
            return;
        }
        // This turns an adapter position into a list index. With a header, position 3 maps to item
        // 2.
        position -= headerCount == 0 ? 0 : 1;

        // 动态信息
        DynamicItem item = mItems.get(position);
        bindAvatar(item.getAvatar(), holder.avatarView, item.getUserId());
        // vip信息
        DisplayUtils.setVipIcon(holder.vipImage, item.getVipType());
        // 昵称信息
        holder.nickNameText.setText(TextUtils.isEmpty(item.getNickname()) ?
                mContext.getString(R.string.unknown) : item.getNickname());
        // The tag view is hidden on every row.
        holder.tagView.setVisibility(View.GONE);
        // theme
        if (!TextUtils.isEmpty(item.getTheme())) {
            String theme = "#" + item.getTheme() + "#";
            holder.themeText.setText(theme);
            holder.themeText.setVisibility(View.VISIBLE);
        } else {
            holder.themeText.setVisibility(View.GONE);
        }

        // 内容
        if (!TextUtils.isEmpty(item.getContent())) {
            // Every carriage return becomes a newline, so "a\r\nb" shows as "a", a blank line,
            // then "b".
            String content = item.getContent().replaceAll("\r", "\n");
            holder.contentText.setText(content);
        } else {
            holder.contentText.setText("");
        }

        // The create time is formatted relative to now, not shown as a fixed timestamp.
        holder.createTimeText.setText(DisplayUtils.formatRelativeTime(mContext, item.getCreateTime()));

        bindPraise(holder.praiseText, item);
        bindCommentCount(holder, item);

        bindPictures(item,holder);
        bindVideo(holder.videoLayout, holder.videoCover, item);

        // "点赞"按钮
        if (praiseEnabled) {
            // Despite its name, this button opens the more menu through onPraiseClicked. Praising
            // goes through the count text set up in bindPraise.
            holder.praiseButton.setVisibility(View.VISIBLE);
            holder.praiseButton.setOnClickListener(v -> onPraiseClicked(holder, item, v));
        } else {
            holder.praiseButton.setVisibility(View.GONE);
        }

        // The divider shows only under the last data row, and only when hideLastDivider is false.
        // With 5 items only index 4 shows one.
        if (hideLastDivider || position != mItems.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // This opens the comment dialog for the item bound now, not for whatever the holder showed
        // earlier.
        holder.commentLayout.setOnClickListener(v -> openComments(item,v));
    }

    public void setItems(List<DynamicItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setPraiseEnabled(boolean praiseEnabled) {
        this.praiseEnabled = praiseEnabled;
    }

    /**
     * No notify is sent, so the header row and position offsets change only at the next refresh.
     */
    public void setHeaderCount(int count) {
        headerCount = count;
    }

    public DynamicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Only the view type equal to a non-zero headerCount gets the header layout; every other
        // type gets the normal item layout.
        if (headerCount != 0 && viewType == headerCount) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_head_item, parent, false);
            return new DynamicViewHolder(view, true);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_item, parent, false);
        return new DynamicViewHolder(view, false);
    }

    public List<DynamicItem> getItems() {
        return mItems;
    }

    /**
     * Counts data items only, leaving out the header row that getItemCount includes.
     */
    public int getDataCount() {
        return mItems == null ? 0 : mItems.size();
    }

    private void bindPictures(DynamicItem item, DynamicViewHolder holder) {
        // 动态图片
        if (item.getPictures() == null || item.getPictures().size()==0) {
            holder.picturesLayout.setVisibility(View.GONE);
        } else {
            holder.picturesLayout.setVisibility(View.VISIBLE);
            holder.photoAdapter.setPictures(item.getPictures());
            holder.photoAdapter.notifyDataSetChanged();
            // The listener is replaced on every bind, and taps on padding cells with id "-1" open
            // nothing.
            holder.photoAdapter.setOnPhotoClickListener(new PhotoAdapter.PhotoClickListener() {
                @Override
                public void onPhotoClick(int position) {
                    if (!item.getPictures().get(position).getId().equals("-1"))
                        openPhotoViewer(item,position);
                }
            });
        }
    }

    private void openPhotoViewer(DynamicItem item, int position) {
        // Padding cells always sit after the real photos, so a tapped position is also the index
        // into this filtered list of URLs.
        ArrayList<String> images = new ArrayList<>();
        for(DynamicItem.Pic pic : item.getPictures()) {
            if (!pic.getId().equals("-1")) {
                images.add(pic.getUrl());
            }
        }
        WatchPhotoActivity.start(mContext,position, images);
    }

    private void bindCommentCount(DynamicViewHolder holder, DynamicItem item) {
        holder.commentCountText.setText(String.valueOf(item.getCommentCount()));
    }

    /**
     * The button shows only on one's own dynamics; it opens the menu with delete.
     */
    private void onPraiseClicked(DynamicViewHolder holder, DynamicItem item, View v) {
        showMoreMenu(v, item);
    }

    private void onDeleteClicked(DynamicItem item, View v){
        confirmDelete(item);
    }

    /**
     * Posts event code 1 with the item and closes the dialog. The adapter's own list is left
     * unchanged here.
     */
    private static void onDeleteSuccess(DynamicItem item,HintDialog dialog, Optional optional){
        RxBus.get().post(new DynamicEvent(1, item));
        dialog.dismiss();
    }

    private void onPraiseSuccess(TextView praise, DynamicItem item, Optional optional) {
        markPraised(praise, item);
    }

    private void onUnpraiseSuccess(TextView praise, DynamicItem item, Optional optional) {
        markUnpraised(praise, item);
    }

    /**
     * Only ApiException messages are shown; other errors pass silently.
     */
    private void showPraiseError(Throwable t) {
        if (t instanceof ApiException) {
            ToastUtils.showMessage(mContext, ((ApiException) t).getErrorMessage());
        }
    }

    private void openComments(DynamicItem item, View view){
        // The context must be an Activity, or this cast throws.
        CommentDialog.start((Activity) mContext, item.getId(), item.getUserId(), item.getCommentCount());
    }

    private void openUser(String userId, View v) {
        UserActivity.start(mContext, userId);
    }

    private void confirmDelete(DynamicItem item){
        // The more menu is closed before the confirmation dialog appears.
        dismissPopup();
        HintDialog dialog = new HintDialog(mContext, null, mContext.getString(R.string.delete_dynamic_dialog_content), mContext.getString(R.string.cancel), mContext.getString(R.string.ok));
        dialog.setCloseVisible(false);
        dialog.setListener(new HintDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                deleteDynamic(dialog,item);
            }
        });
        dialog.show();
    }

    /**
     * 显示指定动态的"点赞"状态.
     */
    private void bindPraise(TextView praise, DynamicItem item) {
        // The count is always written first, then the icon and the tag are set from getIsPraised.
        // Only 1 counts as praised.
        praise.setText(String.valueOf(item.getPraiseCount()));
        boolean isPraised;
        Drawable shareUp;
        if (item.getIsPraised() == 1) {
            isPraised = true;
            shareUp = mContext.getResources().getDrawable(R.drawable.theme_praise_pressed_icon);
        } else {
            isPraised = false;
            shareUp = mContext.getResources().getDrawable(R.drawable.theme_praise_icon);
        }
        shareUp.setBounds(0, 0, shareUp.getMinimumWidth(), shareUp.getMinimumHeight());
        praise.setCompoundDrawables(shareUp, null, null, null);
        // The tag stores 1 or 0; togglePraise reads it to decide between praising and cancelling.
        praise.setTag(isPraised ? 1 : 0);

        praise.setOnClickListener(v -> {
            togglePraise(praise, item);
        });
    }

    private void bindAvatar(String url, CircleBorderImageView avatarView, String userId) {
        // 头像
        Glide.with(avatarView.getContext())
                .load(url)
                .placeholder(R.drawable.def_avatar)
                .error(R.drawable.def_avatar)
                .skipMemoryCache(false).centerCrop()
                .into(avatarView);

        // The user id is captured at bind time, so a tap opens the profile for the row currently
        // shown.
        avatarView.setOnClickListener(v -> {
            openUser(userId, v);
        });
    }

    /**
     * Only the first item with a matching id changes. A count of 3 with incr -1 becomes 2, while a
     * count of 0 with incr -1 would give -1 and is skipped without any update.
     */
    public void updateCommentCount(String dynamicId, int incr) {
        if (mItems == null || TextUtils.isEmpty(dynamicId)) {
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            DynamicItem item = mItems.get(i);
            if (dynamicId.equals(item.getId())) {
                int newCommentCount = item.getCommentCount() + incr;
                if (newCommentCount >= 0) {
                    item.setCommentCount(newCommentCount);
                    mItems.set(i, item);

                    // Adds one to the list index when a header row sits above the data.
                    notifyItemChanged(headerCount == 0 ? i : i + 1);
                }
                break;
            }
        }
    }

    private void togglePraise(TextView praise, DynamicItem item) {
        // The tag holds the state set by bindPraise or a mark method; 1 means praised, so this tap
        // cancels.
        int tag = Integer.parseInt(praise.getTag().toString());
        if (tag == 1) {
            removePraise(praise, item);
        } else {
            addPraise(praise, item);
        }
    }

    @SuppressLint("CheckResult")
    private void addPraise(TextView praise, DynamicItem item) {
        // With no logged-in user nothing is sent and the view stays as it was.
        UserInfo user = LoginSession.getCurrentUser();
        if (user == null) return;

        // The request runs off the main thread and its result arrives on the main thread. On
        // success the icon and count switch; errors only show a toast.
        DataProvider.getService(DynamicApi.class).praiseDynamic(user.getUserId(), item.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(o -> onPraiseSuccess(praise, item, o), t -> showPraiseError(t));
    }

    private void bindVideo(View videoLayout, ImageView videoCover, DynamicItem item) {
        // A video row needs both a video URL and a cover URL; otherwise the whole video area is
        // hidden.
        if (item.getVideo() == null || TextUtils.isEmpty(item.getVideo().getUrl())
            || TextUtils.isEmpty(item.getVideo().getCoverUrl()))
        {
            videoLayout.setVisibility(View.GONE);
            return;
        }

        videoLayout.setVisibility(View.VISIBLE);
        videoLayout.setOnClickListener(v -> playVideo(item));

        // 缩放
        ViewGroup.LayoutParams lp = videoCover.getLayoutParams();
        // The cover is 40% of the screen's shorter side; 1000 px gives 400 px.
        lp.width = (int)(ScreenUtil.screenMin * 0.4);
        float height;
        // If either size is missing, the height uses a 24:15 ratio, so a 400 px width gives 640.
        // Otherwise height = width × height / width; a 300 × 400 video gives 400 × 400 / 300 =
        // 533.
        if (TextUtils.isEmpty(item.getVideo().getWidth()) || TextUtils.isEmpty(item.getVideo().getHeight())) {
            // 默认比例
            height = (lp.width * 1f * 24 / 15);
        }
        else {
            height = (lp.width * 1f * Integer.parseInt(item.getVideo().getHeight()) / Integer.parseInt(item.getVideo().getWidth()));
        }
        lp.height = (int) height;
        videoCover.setLayoutParams(lp);

        Glide.with(videoCover.getContext())
                .load(item.getVideo().getCoverUrl())
                .placeholder(R.drawable.dynamic_default_bg)
                .error(R.drawable.dynamic_default_bg)
                .dontAnimate()
                .centerCrop()
                .into(videoCover);
    }

    private void showError(Throwable t) {
        if (t instanceof ApiException) {
            ToastUtils.showMessage(mContext, ((ApiException) t).getErrorMessage());
        }
    }

    @RequiresApi(api = 3)
    private void showMoreMenu(View anchor, DynamicItem item) {
        if(item==null)return;
        dismissPopup();
        // Inflate the content view
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_item_more, null);
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        // Both measure specs are 0 (unspecified), so the popup's natural width is known before it
        // is shown and can be used for placement.
        popupView.measure(0,0);
        int measuredWidth = popupView.getMeasuredWidth();
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);
        popupView.findViewById(R.id.more_delete).setOnClickListener(v->{onDeleteClicked(item,v);});
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup's x is the anchor's centre minus 90% of the popup width; with the anchor at
        // 900, width 60, and a popup 200 wide, x = 900 + 30 − 180 = 750. Its y is the anchor's
        // bottom edge minus 5 px.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]+anchor.getWidth()/2-(int)(measuredWidth*0.9f), location[1]+anchor.getHeight()-5);
    }

    /**
     * The field is cleared only when a showing popup is dismissed here.
     */
    private void dismissPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * 标记为"已点赞"状态.
     */
    private void markPraised(TextView praise, DynamicItem item) {
        Drawable shareUp = mContext.getResources().getDrawable(R.drawable.theme_praise_pressed_icon);
        shareUp.setBounds(0, 0, shareUp.getMinimumWidth(), shareUp.getMinimumHeight());
        praise.setCompoundDrawables(shareUp, null, null, null);
        praise.setTag(1);

        // The count changes locally by one instead of being read back from the server.
        item.setPraiseCount(item.getPraiseCount() + 1);
        praise.setText(String.valueOf(item.getPraiseCount()));
    }

    @SuppressLint("CheckResult")
    private void deleteDynamic(HintDialog dialog,DynamicItem item){
        UserInfo user = LoginSession.getCurrentUser();
        // With no logged-in user nothing is sent and the dialog stays open.
        if (user == null) return;

        DataProvider.getService(DynamicApi.class).deleteDynamic(user.getUserId(), item.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(o -> onDeleteSuccess(item,dialog, o), t ->onDeleteError(dialog,t));
    }

    /**
     * The dialog closes whether or not an ApiException message was shown.
     */
    private void onDeleteError(HintDialog dialog,Throwable t) {
        if (t instanceof  ApiException) {
            ToastUtils.showMessage(mContext,((ApiException)t).getErrorMessage());
        }
        dialog.dismiss();
    }

    /**
     * 标记为"未点赞状态"
     */
    private void markUnpraised(TextView praise, DynamicItem item) {
        Drawable shareUp = mContext.getResources().getDrawable(R.drawable.theme_praise_icon);
        shareUp.setBounds(0, 0, shareUp.getMinimumWidth(), shareUp.getMinimumHeight());
        praise.setCompoundDrawables(shareUp, null, null, null);
        praise.setTag(0);

        // Lowers the local count by one, mirroring markPraised.
        item.setPraiseCount(item.getPraiseCount() - 1);
        praise.setText(String.valueOf(item.getPraiseCount()));
    }

    @SuppressLint("CheckResult")
    private void removePraise(TextView praise, DynamicItem item) {
        UserInfo user = LoginSession.getCurrentUser();
        if (user == null) return;

        DataProvider.getService(DynamicApi.class).cancelPraise(user.getUserId(), item.getId())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(o -> onUnpraiseSuccess(praise, item, o), t -> showError(t));
    }

    private void playVideo(DynamicItem item) {
        // Needs an Activity context, the same as openComments.
        VideoPlayActivity.start((Activity) mContext, item.getVideo().getUrl(), false);
    }

    /**
     * Like setHeaderCount, this sends no notify and takes effect when rows next bind.
     */
    public void setHideLastDivider(boolean hide) {
        hideLastDivider = hide;
    }

}
