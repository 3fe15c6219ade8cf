/*
 * Lays out plain Views of fixed pixel sizes with FlowLayoutManager in a RecyclerView sized at
 * exactly 250 x 400, then reads item positions through findViewByPosition. The tests cover line
 * wrapping, vertical centring within a line, top padding, scrolling, and a list that shrinks after
 * being scrolled to its end. Sizes go into layout params at bind time, so editing the backing list
 * and calling notifyDataSetChanged and then relayOut resizes or removes items.
 */
package com.ellelor.findme.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutManagerTest {

    /** Items of the given pixel sizes, laid out in a 250 x 400 list. */
    private static RecyclerView layOut(int[][] sizes) {
        // Copies the array into a mutable list and uses no top padding.
        return layOut(new ArrayList<>(Arrays.asList(sizes)), 0);
    }

    /** The same, with the list's top padding; the list shows the items that `sizes` holds when laid out. */
    private static RecyclerView layOut(List<int[]> sizes, int paddingTop) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setPadding(0, paddingTop, 0, 0);
        list.setLayoutManager(new FlowLayoutManager());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each bind reads the size from the list by position, so edits to sizes take
                // effect on the next layout.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(sizes.get(position)[0], sizes.get(position)[1]));
            }

            @Override
            public int getItemCount() {
                return sizes.size();
            }
        });
        relayOut(list);
        return list;
    }

    private static void relayOut(RecyclerView list) {
        // EXACTLY specs fix the frame at 250 x 400 whatever the content is; layout then places the
        // children inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 400);
    }

    /** Ten rows of one 250 x 100 item each: a list of 1000 pixels in a frame of 400. */
    private static List<int[]> tenRows() {
        List<int[]> sizes = new ArrayList<>();
        for (int i = 0; i < 10; i++) sizes.add(new int[]{250, 100});
        return sizes;
    }

    private static View at(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void wrapsItemsThatDoNotFitOntoTheNextLine() {
        // Items 0 and 1 fill 0..100 and 100..200. Item 2 would end at 300, which is past 250, so
        // it wraps to left 0 with top 40, the first line's height.
        RecyclerView list = layOut(new int[][]{{100, 40}, {100, 40}, {100, 40}});

        assertEquals(0, at(list, 0).getLeft());
        assertEquals(100, at(list, 1).getLeft());
        assertEquals(0, at(list, 1).getTop());
        assertEquals(0, at(list, 2).getLeft());
        assertEquals(40, at(list, 2).getTop());
    }

    @Test
    public void centresShorterItemsInTheirLine() {
        // The line takes the taller item's height of 40, so the 20-high item gets a top of (40 -
        // 20) / 2 = 10.
        RecyclerView list = layOut(new int[][]{{100, 40}, {100, 20}});

        assertEquals(0, at(list, 0).getTop());
        assertEquals(10, at(list, 1).getTop());
    }

    @Test
    public void theFirstLayoutStartsBelowTheTopPadding() {
        // Item 1 is 200 wide and would end at 100 + 200 = 300, past 250, so it wraps; its top is
        // 30 padding + 40 = 70.
        RecyclerView list = layOut(new ArrayList<>(Arrays.asList(new int[]{100, 40}, new int[]{200, 40})), 30);

        assertEquals(30, at(list, 0).getTop());
        assertEquals(70, at(list, 1).getTop());
    }

    @Test
    public void rowsScrolledIntoTheFrameShowTheirItems() {
        RecyclerView list = layOut(tenRows(), 0);

        // Rows are 100 high, so row 4 starts at 400 and row 5 at 500; after scrolling by 150 they
        // sit at 250 and 350, inside the 400 frame.
        list.scrollBy(0, 150);
        assertEquals(250, at(list, 4).getTop());
        assertEquals(350, at(list, 5).getTop());
    }

    @Test
    public void aShorterListScrolledToItsEndIsShownFromItsTop() {
        List<int[]> sizes = tenRows();
        RecyclerView list = layOut(sizes, 0);
        // 1000 - 400 = 600 is the furthest the list can scroll.
        list.scrollBy(0, 600);

        // Only three rows remain, 300 pixels, which is less than the 400 frame, so the layout is
        // expected to start again at 0, with row 2 at 200, instead of keeping the old offset.
        sizes.subList(3, 10).clear();
        list.getAdapter().notifyDataSetChanged();
        relayOut(list);
        assertEquals(0, at(list, 0).getTop());
        assertEquals(200, at(list, 2).getTop());
    }
}
