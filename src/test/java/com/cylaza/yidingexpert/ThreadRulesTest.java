/*
 * Checks two client pieces under Robolectric: ScalingUtil's FIT and CROP sizing, and
 * EndlessRecyclerOnScrollListener's paging. The paging check drives a real RecyclerView of
 * 50-pixel rows in a 250-pixel box and records each page number onLoadMore gets, in order.
 */
package com.cylaza.yidingexpert;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cylaza.yidingexpert.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidingexpert.utils.ScalingUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadRulesTest {

    @Test
    public void fitKeepsTheAspectRatioAndCropFillsTheBox() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // A 400x200 image into a 100x100 box: FIT is expected to scale by the wider side to
        // 100x50, and CROP to fill the whole box at 100x100.
        Bitmap fit = ScalingUtil.createScaledBitmap(wide, 100, 100, ScalingUtil.ScalingLogic.FIT);
        Bitmap crop = ScalingUtil.createScaledBitmap(wide, 100, 100, ScalingUtil.ScalingLogic.CROP);
        assertEquals("100x50 100x100", fit.getWidth() + "x" + fit.getHeight() + " "
                + crop.getWidth() + "x" + crop.getHeight());
    }

    @Test
    public void endlessListAsksForEachNextPageOnceAndResetStartsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Held in an array so the anonymous adapter reads the count that the test later raises to
        // 40.
        int[] rows = {20};
        List<Integer> pages = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return rows[0];
            }
        });
        list.addOnScrollListener(listener);
        activity.setContentView(list);
        // Laid out by hand to 100 by 250, which is five 50-pixel rows, so the list has children
        // for scrollBy to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 250);

        // This first scroll clears loading, since 20 rows is more than previousTotal 0. At offset
        // 100 the first row is 2, and 20 - 5 = 15 is more than 2 + 3, so no page is asked for.
        list.scrollBy(0, 100);
        assertEquals(List.of(), pages);
        // Clamped at the end (offset 750, first row 15), 15 <= 18 asks for page 1. The step back
        // finds loading still set and the count still 20, so page 1 is not asked for twice.
        list.scrollBy(0, 1000);
        list.scrollBy(0, -50);
        assertEquals(List.of(1), pages);
        // Forty rows now exceed previousTotal 20, so the next scroll clears loading and reaching
        // the new end asks for page 2.
        rows[0] = 40;
        list.getAdapter().notifyDataSetChanged();
        list.scrollBy(0, 2000);
        list.scrollBy(0, -50);
        assertEquals(List.of(1, 2), pages);
        // After reset previousTotal is 0, so the 40 rows clear loading at once and the end asks
        // for page 1 again.
        listener.reset();
        list.scrollBy(0, 50);
        assertEquals(List.of(1, 2, 1), pages);
    }
}
