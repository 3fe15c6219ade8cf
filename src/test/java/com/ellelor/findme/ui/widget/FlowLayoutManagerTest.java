package com.ellelor.findme.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ellelor.findme.ui.widget.flowlayout.FlowLayoutManager;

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
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new FlowLayoutManager());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(sizes[position][0], sizes[position][1]));
            }

            @Override
            public int getItemCount() {
                return sizes.length;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 400);
        return list;
    }

    private static View at(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void wrapsItemsThatDoNotFitOntoTheNextLine() {
        RecyclerView list = layOut(new int[][]{{100, 40}, {100, 40}, {100, 40}});

        assertEquals(0, at(list, 0).getLeft());
        assertEquals(100, at(list, 1).getLeft());
        assertEquals(0, at(list, 1).getTop());
        assertEquals(0, at(list, 2).getLeft());
        assertEquals(40, at(list, 2).getTop());
    }

    @Test
    public void centresShorterItemsInTheirLine() {
        RecyclerView list = layOut(new int[][]{{100, 40}, {100, 20}});

        assertEquals(0, at(list, 0).getTop());
        assertEquals(10, at(list, 1).getTop());
    }
}
