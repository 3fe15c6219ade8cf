/*
 * Shows a centered single-choice list of topic strings and reports the chosen topic through an
 * optional callback. The constructor stores the topics and the preselected topic, and initViews
 * turns that topic into a list index for the TopicAdapter's selected position. On OK, the
 * adapter's selected position is turned back into a string, empty when nothing is selected, and
 * passed to the callback before the dialog dismisses.
 */
package com.ellelor.findme.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ellelor.findme.R;
import com.ellelor.findme.ui.adapter.TopicAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;

public class TopicSelectDialog extends Dialog {
    private ArrayList<String> topics;
    private TopicAdapter adapter;
    private RecyclerView recyclerView;
    private String selectedTopic;

    public interface TopicCallback {
        public void onTopicSelected(String topic);
    }

    private TopicCallback callback;

    public TopicSelectDialog(Context context, ArrayList<String> topics,String selectedTopic) {
        super(context, R.style.dialog_default_style);
        this.topics  = topics;
        this.selectedTopic = selectedTopic;
        initViews();
        setupWindow();
    }

    /**
     * Returns -1 for an empty topic or a null list. With duplicates, the last match wins: for
     * ["a","b","a"] and "a", the result is 2.
     */
    private int indexOfTopic(String topic){
        if(TextUtils.isEmpty(topic)){
            return -1;
        }

        if(topics == null){
            return -1;
        }

        int index = -1;
        for(int i = 0; i< topics.size(); i++){
            if(topic.equals(topics.get(i))){
                index = i;
            }
        }

        return index;
    }

    /**
     * Any negative index, meaning no selection, becomes the empty string; other indexes go
     * straight to the list.
     */
    private String getTopicAt(int index){
        if(index < 0){
            return "";
        }

        return topics.get(index);
    }

    private void initViews() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.topic_select_dialog, null);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener( this::onCancelClick);
        contentView.findViewById(R.id.ok_btn).setOnClickListener( this::onConfirmClick);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TopicAdapter(topics);
        // The preselection is set before the adapter is attached, so the first draw shows it; -1
        // means nothing is selected.
        adapter.setSelectedPosition(indexOfTopic(selectedTopic));
        recyclerView.setAdapter(adapter);

        setContentView(contentView);
    }

    private void onConfirmClick(View view) {
        if (callback != null) {
            // Reads the adapter's current selection, so the callback gets whatever the user last
            // picked, or "" when nothing is selected.
            String selectTopic = getTopicAt(adapter.getSelectedPosition());
            callback.onTopicSelected(selectTopic);
        }
        dismiss();
    }

    private void setupWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_default_style);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // For a 1080-pixel screen width, the width is (int) 907.2, which is 907; the height wraps
        // the content.
        lp.width = (int) (ScreenUtil.screenWidth * 0.84);  //宽度占屏幕宽0.84
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void setCallback(TopicCallback callback) {
        this.callback = callback;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ali_pay:
                case R.id.weixin_pay:
                    if (callback != null) {
                    }
                    break;
                default:
                    break;
            }
            dismiss();
        }
    };
}
