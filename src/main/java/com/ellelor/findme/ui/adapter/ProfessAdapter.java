/*
 * Lists profess entries in a RecyclerView. Each row shows the sender's avatar, nickname, VIP icon,
 * content, relative creation time and a state label with a dot. providerMode switches the labels
 * and dialogs between the two sides of an entry. Tapping a row opens ProfessDialog for an
 * unaccepted entry outside provider mode and ProfessDialog2 otherwise. Tapping the avatar opens
 * UserActivity for the sender. setItems must supply a non-null list before updateItemState or
 * appendItems runs, since both read it without checks.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.ellelor.findme.model.ProfessItem;
import com.ellelor.findme.ui.activity.UserActivity;
import com.ellelor.findme.ui.dialog.ProfessDialog;
import com.ellelor.findme.ui.dialog.ProfessDialog2;
import com.ellelor.findme.util.DisplayUtils;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class ProfessAdapter extends RecyclerView.Adapter {
    /**
     * Shared by the adapter and its holders. appendItems adds to this same list object, so the
     * list passed to setItems must be mutable.
     */
    private List<ProfessItem> items;
    /**
     * Changing this does not redraw anything, so set it before setItems or refresh afterwards.
     */
    private boolean providerMode;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProfessViewHolder) holder, position);
    }

    /**
     * Finds the first entry whose id equals the given item's id, updates its state in place and
     * redraws only that row. When nothing matches, nothing changes.
     */
    public void updateItemState(ProfessItem item, int state) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(item.getId())) {
                items.get(i).setState(state);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void bindHolder(@NonNull ProfessViewHolder holder,
                           int position) {
        holder.bind(position);
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void setItems(List<ProfessItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setProviderMode(boolean mode) {
        providerMode = mode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With 10 rows present and 5 new ones, it appends them and announces an insert at position 10
     * with count 5, so existing rows are not redrawn. An empty incoming list then does nothing.
     * When the current list is empty, it refills it and redraws everything.
     */
    public void appendItems(List<ProfessItem> items) {
        if (this.items.size() > 0) {
            if (items.size() > 0) {
                int s = this.items.size();

                this.items.addAll(items);

                notifyItemRangeInserted(s, items.size());
            }
        } else {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }
    }

    @NonNull
    public ProfessViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the parent's layout params are not applied to the row's
        // root view.
        View itemView = View.inflate(parent.getContext(), R.layout.profess_list_item, null);
        return new ProfessViewHolder(itemView);
    }

    public List<ProfessItem> getItems() {
        return items;
    }

    public class ProfessViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatarImage;
        TextView nicknameText;
        ImageView vipImage;
        TextView commentText;
        TextView timeText;
        TextView stateText;
        ImageView stateDot;
        View itemRoot;
        private Context context;
        /**
         * The entry last bound to this holder, read by the avatar click.
         */
        private ProfessItem item;

        ProfessViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            bindViews(itemView);
        }

        /**
         * Uses the position captured when the row was bound.
         */
        private void onRootClick(int position, View v) {
            openDetail(position);
        }

        private void bindViews(View itemView) {
            avatarImage = (HeadImageView) itemView.findViewById(R.id.avatar_image);
            vipImage = (ImageView) itemView.findViewById(R.id.vip_image);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname_tv);
            commentText = (TextView) itemView.findViewById(R.id.comment_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
            stateText = (TextView) itemView.findViewById(R.id.state_tv);
            stateDot = (ImageView) itemView.findViewById(R.id.state_dot);
            itemRoot = itemView.findViewById(R.id.item_root);
        }

        private void onAvatarClick(View v) {
            UserActivity.start(context, item.getUser().getUserId());
        }

        /**
         * Provider mode always opens ProfessDialog2 in provider form. Otherwise a state 0 entry
         * gets ProfessDialog, and any other state gets ProfessDialog2 in non-provider form.
         */
        private void openDetail(int position) {
            // A position captured at bind time can exceed a list that has since shrunk, so it is
            // range-checked first.
            if (ProfessAdapter.this.items != null && ProfessAdapter.this.items.size() > position) {
                ProfessItem item = ProfessAdapter.this.items.get(position);
                ProfessDialog2 dialog;
                if (ProfessAdapter.this.providerMode) {
                    dialog = new ProfessDialog2(context, item, true);
                } else {
                    if (item.getState() == 0) {
                        new ProfessDialog(context, item).show();
                        return;
                    }

                    dialog = new ProfessDialog2(context, item, false);
                }

                dialog.show();
            }
        }

        public void bind(int position) {
            if (ProfessAdapter.this.items != null && ProfessAdapter.this.items.size() > position) {
                // Stored so the avatar click can open the sender without looking up the position
                // again.
                item = items.get(position);

                avatarImage.loadBuddyAvatarWithUrl(item.getUser().getUserId(),
                        item.getUser().getAvatar());
                avatarImage.setOnClickListener(v -> onAvatarClick(v));

                nicknameText.setText(item.getUser().getNickname());
                commentText.setText(item.getContent());

                DisplayUtils.setVipIcon(vipImage, item.getUser().getVipType());

                timeText.setText(DisplayUtils.formatRelativeTime(context, item.getCreateTime()));

                itemRoot.setOnClickListener(v -> onRootClick(position, v));

                // States 0 to 3 each set the label, the color and the dot. The labels differ
                // between provider mode and the other side.
                switch (ProfessAdapter.this.items.get(position).getState()) {
                    case 0:
                        stateText.setText(providerMode ? context.getString(R.string.waiting_for_reply)
                                : context.getString(R.string.to_be_accepted));

                        stateText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.mq_color_48CFAD));

                        // INVISIBLE rather than GONE keeps the dot's space, so the label does not
                        // shift between states.
                        stateDot.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        stateText.setText(providerMode ? context.getString(R.string.profess_status_success)
                                : context.getString(R.string.accepted));

                        stateText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.mq_color_333333));

                        stateDot.setVisibility(View.VISIBLE);
                        stateDot.setImageResource(R.drawable.profess_green_icon);
                        break;
                    case 2:
                        stateText.setText(providerMode ? context.getString(R.string.failure_to_refund)
                                : context.getString(R.string.refused));

                        stateText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.mq_color_999999));

                        stateDot.setVisibility(View.VISIBLE);
                        // A state 2 entry shows a red dot in provider mode and an orange one
                        // otherwise.
                        stateDot.setImageResource(providerMode ? R.drawable.profess_red_icon : R.drawable.profess_orange_icon);
                        break;
                    case 3:
                        stateText.setText(providerMode ? context.getString(R.string.overtime_refund)
                                : context.getString(R.string.expired));

                        stateText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.mq_color_999999));

                        stateDot.setVisibility(View.VISIBLE);
                        stateDot.setImageResource(R.drawable.profess_red_icon);
                        break;
                }
            }
        }
    }
}
