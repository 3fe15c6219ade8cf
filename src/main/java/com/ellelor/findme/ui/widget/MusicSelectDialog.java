/*
 * Bottom dialog that lists music titles from a resource array, lets the user pick one and reports
 * the choice through MusicSelectListener. Tapping a row records the index, shows its title at the
 * top, marks the row in the adapter and tells the listener at once, with row 0 treated as the
 * default. The OK view then reports the last recorded index as confirmed. The listener is cleared
 * after onConfirmed and after onDismissed, so one listener hears at most one of the two, and a
 * reused dialog needs setListener again.
 */
package com.ellelor.findme.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelor.findme.R;

public class MusicSelectDialog extends Dialog implements View.OnClickListener {

    private MusicSelectListener listener;
    private TextView musicTitle;
    private MusicAdapter adapter;

    private int selectedIndex;
    private CharSequence[] items;


    public MusicSelectDialog(Context context) {
        super(context, R.style.musicSelectDialog);

        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(
                 R.layout.popup_bottom_select_music_view, null);
        setContentView(view);
        musicTitle = view.findViewById(R.id.select_music_tv);
        view.findViewById(R.id.ok_view).setOnClickListener(this);

        ListView musicList = view.findViewById(R.id.music_select_list);
        adapter = new MusicAdapter(context);
        items = context.getResources().getTextArray(R.array.music_titles);
        adapter.setTitles(items);
        musicList.setAdapter(adapter);
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedIndex = position;
                musicTitle.setText(items[position]);

                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

               // Row 0 stands for the default choice, so it gets onDefaultChosen instead of
               // onItemChosen with index 0.
               if(position==0){
                   if(listener!=null){
                       listener.onDefaultChosen();
                   }
               }else {
                   if(listener!=null){
                       listener.onItemChosen(position);
                   }
               }

            }
        });

        // The window takes the full display width and 60% of its height, docked at the bottom: a
        // display 1920 pixels tall gives a dialog 1152 pixels tall.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.PopWindowAnimation);

        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        p.height = (int) (d.getHeight() * 0.6);
        window.setAttributes(p);
        setCanceledOnTouchOutside(true);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;

        // An index outside the title array, such as -1, clears the title and the row mark, but
        // selectedIndex still keeps that value and OK would report it.
        if(selectedIndex>=0&&selectedIndex<items.length){
            musicTitle.setText(items[selectedIndex]);
            adapter.setSelectedPosition(selectedIndex);
        }else{
            musicTitle.setText("");
            adapter.setSelectedPosition(-1);
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Clearing the listener after onDismissed keeps a second dismiss from reporting again.
        if(listener!=null){
            listener.onDismissed();
            listener = null;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ok_view:
                if (listener != null) {
                    // The listener is dropped before dismiss runs, so a confirmed close does not
                    // also send onDismissed.
                    listener.onConfirmed(selectedIndex);
                    listener = null;
                }
                dismiss();
                break;
        }
    }

    /**
     * Draws each title with its head and tail in different colours and shows the check image only
     * on selectedPosition, where -1 marks no row.
     */
    class MusicAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private CharSequence[] titles;

        public MusicAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        public void setTitles(CharSequence[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles == null ? null : titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled row views are reused; only their image visibility and text are reset below.
            if(view == null) {
                view = inflater.inflate(
                         R.layout.music_select_list_item, parent, false);
            }
            ImageView ivSelect = view.findViewById(R.id.select_iv);
            TextView tvTheme = view.findViewById(R.id.theme_tv);

            SpannableStringBuilder builder = new SpannableStringBuilder(titles[position]);
            ForegroundColorSpan redSpan;
            ForegroundColorSpan sbUnselected = new ForegroundColorSpan(0xFFDDDDDD);
            ForegroundColorSpan black = new ForegroundColorSpan(0xFF636363);
            // The head is the text before the first '(' and the tail is the rest: for "Rain
            // (calm)" the head is "Rain " from 0 to 5 and the tail runs from 5 to 11. A title
            // without '(' makes the head the whole title and leaves the tail span empty.
            String[] inSplit = titles[position].toString().split("\\(");

            // Only the head colour differs between the selected row and the others; the tail uses
            // the same span in both.
            if(position == selectedPosition) {
                ivSelect.setVisibility(View.VISIBLE);
                redSpan = new ForegroundColorSpan(0xFFE76F55);
                builder.setSpan(redSpan, 0, inSplit[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(black, inSplit[0].length(), titles[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                builder.setSpan(sbUnselected, 0, inSplit[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(black, inSplit[0].length(), titles[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTheme.setText(builder);
            return view;
        }

    }

    public interface MusicSelectListener {
        void onConfirmed(int selectedPosition);
        void onItemChosen(int selectedPosition);
        void onDefaultChosen();
        void onDismissed();
    }
}
