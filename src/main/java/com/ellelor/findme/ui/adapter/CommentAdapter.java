/*
 * Shows a list of comments in a RecyclerView and reports taps back through CommentListener. The
 * caller hands over the comment list with setComments and can grow it with appendComments; the
 * adapter keeps that list itself rather than a copy. Each CommentViewHolder is an inner class, so
 * when it binds it reads the adapter's current list and mUserId. Binding shows the delete button
 * to the logged-in user when that user is mUserId or wrote the comment. Reply comments get a
 * coloured "@nickname " prefix. Row and delete taps pass the comment that was last bound to the
 * holder.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellelor.findme.R;
import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.CommentInfo;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context mContext;

    private CommentListener mListener;
    /**
     * Compared in bind with the logged-in user's id; on a match, every row shows its delete
     * button. It must be set before rows bind while a user is logged in, because bind calls equals
     * on it directly.
     */
    private String mUserId;

    /**
     * This is the caller's own list, not a copy: setComments stores it, appendComments adds to it,
     * and getComments returns it. Changes made from outside appear only after a notify.
     */
    private List<CommentInfo> mComments;

    public CommentAdapter(Context context, CommentListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any comments
        // arrive.
        return mComments==null?0:mComments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        return createCommentViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder,position);
    }

    public void bindComment(@NonNull CommentViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setComments(List<CommentInfo> comments) {
        mComments = comments;
        notifyDataSetChanged();
    }

    /**
     * Ids are just positions, so an id belongs to a slot in the list, not to a particular comment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Requires setComments to have been given a non-null, mutable list. If the list has rows,
     * non-empty batches are appended and notifyItemRangeInserted receives the start index and the batch size. An empty
     * list is refilled and fully redrawn.
     */
    public void appendComments(List<CommentInfo> comments){
        if (mComments.size()>0){
            if (comments.size()>0) {
                // The start index is read before addAll. With 10 rows and a batch of 5, rows 10 to
                // 14 are reported as inserted.
                int start = mComments.size();
                mComments.addAll(comments);
                notifyItemRangeInserted(start, comments.size());
            }
        } else {
            mComments.clear();
            mComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    @NonNull
    public CommentViewHolder createCommentViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because the parent is null, the item root's layout_ attributes from the XML are dropped
        // and RecyclerView gives the row its default layout params.
        View convertView = View.inflate(parent.getContext(),R.layout.comment_list_item,null);

        return new CommentViewHolder(convertView, mListener);
    }

    public List<CommentInfo> getComments(){
        return mComments;
    }

    /**
     * Only a view with the avatar id is forwarded, and only when a listener was given; clicks from
     * any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar_img:
                if (mListener != null) mListener.onCommentAvatarClicked(v);
                break;
        }
    }

    /**
     * Non-static, so bind reads the enclosing adapter's mComments and mUserId at bind time.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

         View mRootView;
         CircleImageView mAvatarImage;
         ImageView mVipImage;
         ImageView mDeleteImage;
         TextView mNickNameText;
         TextView mReleaseTimeText;
         TextView mContentText;

        private Context mContext;
        private CommentListener mListener;
        /**
         * Replaced on each bind, so a recycled holder's click handlers report the comment it
         * currently shows.
         */
        private CommentInfo mComment;

        public CommentViewHolder(View itemView, CommentListener listener) {
            super(itemView);
            mContext = itemView.getContext();
            mListener = listener;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            View userInfoView = itemView.findViewById(R.id.user_info_view);
            mAvatarImage = (CircleImageView) userInfoView.findViewById(R.id.user_avatar_img);
            mVipImage = (ImageView) userInfoView.findViewById(R.id.vip_img);
            mNickNameText = (TextView) userInfoView.findViewById(R.id.nickName);
            mReleaseTimeText = (TextView) userInfoView.findViewById(R.id.release_time);
            mContentText = (TextView) itemView.findViewById(R.id.comment_text);
            mRootView = itemView.findViewById(R.id.comment_root);
            mRootView.setOnClickListener(v->{
                onItemClick(v);
            });
            mDeleteImage = (ImageView)itemView.findViewById(R.id.comment_delete_item);
            mDeleteImage.setOnClickListener(v->{
                onDeleteClick(v);
            });
        }

        private void onDeleteClick(View view){
            if(mListener!=null){
                mListener.onCommentDeleteClicked(view,mComment);
            }
        }


        private void onItemClick(View view){
            if(mListener!=null){
                mListener.onCommentClicked(view,mComment);
            }
        }

        public void bind(int position) {
            // A stale or out-of-range position leaves the holder's views as they were instead of
            // throwing.
            if (mComments == null || mComments.size() <= position) return;
            mComment = mComments.get(position);

            // With no logged-in user the delete button stays hidden whatever mUserId holds.
            UserInfo info = LoginSession.getCurrentUser();

            // 当前用户是mUserId对应的用户或者是评论作者时显示删除按钮
            if(info!=null&&(mUserId.equals(info.getUserId())||mComment.getUserId().equals(info.getUserId())))
            {
                mDeleteImage.setVisibility(View.VISIBLE);
            }
            else{
                mDeleteImage.setVisibility(View.GONE);
            }

            // The default avatar is shown while the image loads and also when the load fails.
            Glide.with(mAvatarImage.getContext())
                    .load(mComment.getAvatar())
                    .centerCrop()
                    .placeholder(R.drawable.def_avatar)
                    .error(R.drawable.def_avatar)
                    .into(mAvatarImage);

            // Type 1 with a target comment is drawn as a reply. For a target nickname "Amy", the
            // prefix "@Amy " is 5 characters, so characters 0 to 4 are coloured and the comment
            // text follows uncoloured.
            if (mComment.getType()==1&&mComment.getTargetComment()!=null) {
                String targetZone = "@"+mComment.getTargetComment().getNickname()+" ";
                SpannableString comment = new SpannableString(targetZone+mComment.getContent());
                comment.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.mq_color_ED5565)), 0, targetZone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mContentText.setText(comment);
            }else {
                mContentText.setText(mComment.getContent());
            }
            // The release time is hidden on every row; only the nickname and content are filled
            // in.
            mReleaseTimeText.setVisibility(View.GONE);
            mNickNameText.setText(mComment.getNickname());
        }
    }

    /**
     * Row and delete callbacks get the bound comment; the avatar callback gets only the clicked
     * view.
     */
    public interface CommentListener{
        void onCommentClicked(View view, CommentInfo comment);
        void onCommentDeleteClicked(View view, CommentInfo comment);
        void onCommentAvatarClicked(View view);
    }

}
