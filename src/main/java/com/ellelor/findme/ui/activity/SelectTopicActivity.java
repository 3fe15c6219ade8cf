/*
 * Shows a dialog-styled window in which the user picks one topic from a list passed in the
 * launching intent, or types their own, and returns the choice as a result. onCreate loads the
 * strings into TopicTag objects, binds them to a flow layout through a TagAdapter, and sizes the
 * window. Tapping a tag restyles every tag through selectTopic, and tapping the custom-topic text
 * swaps it for an editor. When the layout grows by more than keyboardThreshold, the typed text is
 * committed back to that text view. Topics are shown wrapped in '#', and the wrappers are stripped
 * again when the result is built; OK returns the chosen topic or null, cancel an empty string,
 * both under RESULT_OK.
 */
package com.ellelor.findme.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelor.findme.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelectTopicActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * The three style tables are parallel and each holds five entries: a tag's colorIndex (0 to 4)
     * picks its text colour, normal background and selected background at the same position.
     */
    private static final int[] topicColors =new int[] {
            R.color.mq_color_fbc14f,
            R.color.mq_color_f49d80,
            R.color.mq_color_71cc52,
            R.color.mq_color_69bdf7,
            R.color.mq_color_bcb2ef };
    private static final int[] topicBackgrounds = new int[]{
            R.drawable.topic_yellow,
            R.drawable.topic_red,
            R.drawable.topic_green,
            R.drawable.topic_blue,
            R.drawable.topic_purple,
    };
     private static final int[] topicSelectedBackgrounds = new int[]{
            R.drawable.topic_yellow_selected,
            R.drawable.topic_red_selected,
            R.drawable.topic_green_selected,
            R.drawable.topic_blue_selected,
            R.drawable.topic_purple_selected,
    };
    private EditText topicEditor;
    private TagFlowLayout tagLayout;
    private TextView topicText;
    /**
     * A fifth of the display height in pixels; onLayoutChange treats growth beyond it as the
     * keyboard closing.
     */
    private int keyboardThreshold;
    /**
     * Backing list shared with tagAdapter; selectTopic mutates its entries in place and then
     * notifies the adapter.
     */
    private List<TopicTag> topics = new ArrayList<>();
    private TagAdapter<TopicTag> tagAdapter;

    private void initViews() {
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);
        tagLayout = findViewById(R.id.id_flow_layout);
        tagLayout.setAdapter(createAdapter());
        // The listener runs only on a later tap, by which point topicText has been assigned
        // further down in this method. A tag tap also resets the custom-topic view to its hint
        // style, so getSelectedTopic then falls through to the selected tag.
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                topicText.setText(R.string.self_topic_hint);
                topicText.setBackground(ContextCompat.getDrawable(SelectTopicActivity.this,R.drawable.topic_edit_bg));
                topicText.setTextColor(ContextCompat.getColor(SelectTopicActivity.this,R.color.mq_color_888888));
                selectTopic(position);
                return true;
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        topicText = findViewById(R.id.input_topic_text);
        topicText.setOnClickListener(this);
        topicEditor = findViewById(R.id.input_topic_editor);
    }

    /**
     * Marks at most one tag selected: the entry at selectPosition gets white text and its selected
     * background, and every other entry is restored to the style of its colorIndex. Passing -1, as
     * commitCustomTopic does, matches no index and clears the selection.
     */
    private void selectTopic(int selectPosition) {

        int size = topics.size();
        for (int i =0;i<size;i++){
            if (selectPosition == i) {
                topics.get(i).textColorRes = R.color.mq_color_ffffff;
                topics.get(i).backgroundRes = topicSelectedBackgrounds[topics.get(i).colorIndex];
                topics.get(i).selected = true;
            } else {
                topics.get(i).backgroundRes = topicBackgrounds[topics.get(i).colorIndex];
                topics.get(i).textColorRes = topicColors[topics.get(i).colorIndex];
                topics.get(i).selected = false;
            }
        }
        tagAdapter.notifyDataChanged();
    }



    /**
     * Leaves the list empty when the extra is missing or empty. Each string gets a random colour
     * index from 0 to 4; for example "music" with index 2 becomes the tag "#music#" styled with
     * the third entry of each table.
     */
    private void loadTopics(){
        ArrayList<String> topicStrings = getIntent().getStringArrayListExtra("TOPIC_ARRAY");
        if(topicStrings==null||topicStrings.size()==0){
            return ;
        }
        Random random = new Random();
        for (String string : topicStrings){
            int index = random.nextInt(5);
            topics.add(new TopicTag("#"+string+"#",index,topicBackgrounds[index],topicColors[index],false));
        }

    }

    /**
     * Each getView call inflates a fresh TextView and styles it from the tag's current fields,
     * which is how changes made by selectTopic reach the screen after notifyDataChanged.
     */
    private TagAdapter<TopicTag> createAdapter(){
        tagAdapter = new TagAdapter<TopicTag>(topics){
            @Override
            public View getView(FlowLayout parent, int position, TopicTag tag) {
                TextView tagView = (TextView) LayoutInflater.from(SelectTopicActivity.this).inflate(R.layout.topic_item_layout,tagLayout,false);
                tagView.setText(tag.text);
                tagView.setBackground(ContextCompat.getDrawable(SelectTopicActivity.this,tag.backgroundRes));
                tagView.setTextColor(ContextCompat.getColor(SelectTopicActivity.this,tag.textColorRes));
                return tagView;
            }
        };
        return tagAdapter;
    }

    private void submit(){
        Intent data = new Intent();
        data.putExtra("SELECTED_TOPIC_TEXT",getSelectedTopic());
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * Priority: non-empty text in the visible editor, then the custom text view when it shows
     * something other than the hint, then the first selected tag. The last two drop the first and
     * last characters to remove the '#' wrappers, so "#music#" yields "music". Returns null when
     * none applies.
     */
    private String getSelectedTopic(){
        if(topicEditor.getVisibility()==View.VISIBLE&&!TextUtils.isEmpty(topicEditor.getText())){
           return  topicEditor.getText().toString();
        }
        if(topicText.getVisibility()==View.VISIBLE&&!topicText.getText().equals(getString(R.string.self_topic_hint))){
            String topic = topicText.getText().toString();
            return topic.substring(1,topic.length()-1);
        }else {
            for (TopicTag tag: topics){
                if(tag.selected){
                    return  tag.text.substring(1,tag.text.length()-1);
                }
            }
        }
        return null;
    }

    /**
     * Hides the custom text view and shows the editor, pre-filled with the current custom topic
     * without its '#' wrappers, or empty when only the hint is showing; the cursor is placed at
     * the end.
     */
    private void showEditor(){
        topicText.setVisibility(View.GONE);
        topicEditor.setVisibility(View.VISIBLE);
        topicEditor.setFocusable(true);
        topicEditor.setFocusableInTouchMode(true);
        topicEditor.requestFocus();
        String textViewText = topicText.getText().toString();
        if(!TextUtils.isEmpty(textViewText)&&!textViewText.equals(getString(R.string.self_topic_hint))) {
                String selectedText = textViewText.substring(1, textViewText.length()-1);
            topicEditor.setText(selectedText);
        } else {
            topicEditor.setText("");
        }
        topicEditor.setSelection(topicEditor.getText().length());
        // Toggles the soft keyboard so it comes up for the focused editor.
        InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Moves the editor text back into the custom text view. Non-empty text is wrapped in '#',
     * styled as chosen and clears every tag selection; empty text restores the hint style. The
     * editor is cleared first, so a later call without new typing resets the view to the hint.
     */
    private void commitCustomTopic(){
        String text = topicEditor.getText().toString();
        topicEditor.setText("");
        if(!TextUtils.isEmpty(text)) {
            topicText.setText("#"+text+"#");
            topicText.setBackground(ContextCompat.getDrawable(SelectTopicActivity.this,R.drawable.topic_edit_bg3));
            topicText.setTextColor(ContextCompat.getColor(SelectTopicActivity.this,R.color.mq_color_ffffff));
            selectTopic(-1);
        }else {
            topicText.setText(R.string.self_topic_hint);
            topicText.setBackground(ContextCompat.getDrawable(SelectTopicActivity.this,R.drawable.topic_edit_bg));
            topicText.setTextColor(ContextCompat.getColor(SelectTopicActivity.this,R.color.mq_color_888888));
        }
        topicText.setVisibility(View.VISIBLE);
        topicEditor.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.input_topic_text){
            showEditor();
        }else if(v.getId()==R.id.ok_btn){
            submit();
        }else if(v.getId()==R.id.cancel_btn){
            // Cancel also reports RESULT_OK; only the empty-string extra distinguishes it from OK,
            // which puts null when nothing is chosen.
            Intent data = new Intent();
            data.putExtra("SELECTED_TOPIC_TEXT","");
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_topic_dialog_layout);
        // Computed before any layout pass, since onLayoutChange compares against it; on a display
        // 1920 pixels high it is 384.
        keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight()/5;
        // Topics are loaded before initViews so the list is already filled when the adapter is
        // created and attached.
        loadTopics();
        initViews();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes 90% of the display width, e.g. 972 pixels on a 1080-pixel display, and
        // wraps its content in height.
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 0.9f; //透明度
        window.setAttributes(lp);

    }

    /**
     * Fires on every layout of the root view. A zero oldBottom or bottom, as on the first layout,
     * is skipped; otherwise a bottom going from 1200 to 1700 with a threshold of 384 commits the
     * editor text.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // the layout grew back by more than the threshold: the soft keyboard was hidden
            if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)){
                commitCustomTopic();
            }
    }

    /**
     * Mutable view state for one tag: text includes the '#' wrappers, colorIndex stays fixed so
     * selectTopic can restore the normal style, and selected is what getSelectedTopic reads.
     */
    private static class TopicTag{
        private String text;
        private int colorIndex;
        private int backgroundRes;
        private int textColorRes;
        private boolean selected;

        private TopicTag(String text, int colorIndex, int backgroundRes, int textColorRes, boolean selected) {
            this.text = text;
            this.colorIndex = colorIndex;
            this.backgroundRes = backgroundRes;
            this.textColorRes = textColorRes;
            this.selected = selected;
        }
    }

}
