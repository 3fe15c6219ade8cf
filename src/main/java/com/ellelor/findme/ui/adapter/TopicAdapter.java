/*
 * Shows topic strings as "#topic" chips with single choice. Tapping a chip stores its position in
 * selectedPosition and redraws every row, so only that chip gets the selected background and white
 * text. The host reads the choice through getSelectedPosition, where -1 means none.
 * setSelectedPosition changes the choice without redrawing.
 */
package com.ellelor.findme.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelor.findme.R;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {
    private List<String> topics;
    /**
     * -1 means no topic is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public TopicAdapter(List<String> topics) {
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TopicViewHolder) holder, position);
    }

    public void bindHolder(@NonNull TopicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    public TopicViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the parent's layout params are not applied to the chip's
        // root view.
        View itemView = View.inflate(parent.getContext(), R.layout.topic_item, null);
        return new TopicViewHolder(itemView);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView topicText;
        View topicLayout;
        private Context context;

        TopicViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            bindViews(itemView);
        }

        /**
         * A full refresh lets the old chip lose its highlight along with the new one gaining it.
         * For example, with 2 selected, tapping 5 redraws both.
         */
        private void onTopicClick(int position, View v) {
            selectedPosition = position;
            TopicAdapter.this.notifyDataSetChanged();
        }

        private void bindViews(View itemView) {
            topicText = (TextView) itemView.findViewById(R.id.topic_tv);
            topicLayout = itemView.findViewById(R.id.topic_layout);
        }

        public void bind(int position) {
            if (topics != null && topics.size() > position) {
                String item = topics.get(position);

                // Prefixes the topic with '#', so "travel" is shown as "#travel".
                topicText.setText(String.valueOf("#" + item));
                // Background and text color are set in both branches because recycled holders keep
                // the previous row's look.
                if (selectedPosition == position) {
                    topicText.setBackgroundResource(R.drawable.dynamic_topic_selected);

                    topicText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                } else {
                    topicText.setBackgroundResource(R.drawable.dynamic_topic_unselected);

                    topicText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.mq_color_656d78));
                }
                // The listener goes on the surrounding layout and captures the position at bind
                // time.
                topicLayout.setOnClickListener(v -> onTopicClick(position, v));
            }
        }
    }
}
