/*
 * Checks what the thread screens show and how they respond to touch, against the test server. It
 * covers the reply and review shown from the replied and history tabs, pinch zoom and pan in the
 * image preview, the left-edge swipe that closes a screen, toasts and scrolling after failed
 * pages, image clearing when list rows are rebound, and a history screen closed while loading. The
 * tab and open helpers wait for a list's row count and for a screen's content before returning.
 * touch builds one- or two-pointer MotionEvents by hand and advances the main looper 20 ms before
 * each one, and drag and edgeDrag build gestures from it.
 */
package com.cylaza.yidingexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cylaza.yidingexpert.activities.ImagePreviewActivity;
import com.cylaza.yidingexpert.adapters.TakeThreadsAdapter;
import com.cylaza.yidingexpert.adapters.ThreadsAdapter;
import com.cylaza.yidingexpert.adapters.ThreadsHistoryAdapter;
import com.cylaza.yidingexpert.adapters.ThreadsRepliedAdapter;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.activities.MainActivity;
import com.cylaza.yidingexpert.activities.RepliedThreadInfoActivity;
import com.cylaza.yidingexpert.controls.facebook.zoomable.ZoomableController;
import com.cylaza.yidingexpert.controls.facebook.zoomable.ZoomableDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThreadViewTest extends ServerTestBase {

    @Test
    public void repliedTabOpensTheReplyFromTheServer() {
        MainActivity main = signIn();
        JsonObject t = server.thread("1201");
        assertEquals(40, t.get("Status").getAsInt());
        // The third tab holds only thread 1201, so row 0 shows that thread's content.
        assertEquals(t.get("Content").getAsString(), row(tab(main, 2, 1), 0, R.id.tv_content));
        Activity info = open(main, 2, 1, 0);
        // A replied thread opens RepliedThreadInfoActivity, whose reply fields and number echo the
        // server record.
        assertTrue(info instanceof RepliedThreadInfoActivity);
        assertEquals(t.get("ReplyName").getAsString(), text(info, R.id.tv_replyName));
        assertEquals(t.get("ReplyAge").getAsString(), text(info, R.id.tv_replyAge));
        assertEquals(t.get("ReplyValue").getAsString(), text(info, R.id.tv_replyValue));
        assertEquals(t.get("ReplyResult").getAsString(), text(info, R.id.tv_replyResult));
        assertEquals("编号：" + t.get("Number").getAsString(), text(info, R.id.tv_number));
    }

    @Test
    public void historyTabShowsStatusNamesAndTheReviewOnlyForRatedThreads() {
        MainActivity main = signIn();
        RecyclerView list = tab(main, 3, 2);
        // Rows 0 and 1 of the history tab are threads 1201 and 1202, opened below, and each shows
        // its own status name.
        assertEquals("已回复", row(list, 0, R.id.tv_status));
        assertEquals("已评价", row(list, 1, R.id.tv_status));

        Activity rated = open(main, 3, 2, 1);
        // Only the rated thread, 1202, shows the review card, and its three ratings come from the
        // server's review record.
        assertEquals(View.VISIBLE, rated.findViewById(R.id.cv_review).getVisibility());
        JsonObject review = server.review("1202");
        assertEquals("4 5 3", review.get("Value1") + " " + review.get("Value2") + " " + review.get("Value3"));
        // The JSON values 4, 5 and 3 come back from the rating bars as floats.
        assertEquals("4.0 5.0 3.0", rating(rated, R.id.rb_value1) + " " + rating(rated, R.id.rb_value2)
                + " " + rating(rated, R.id.rb_value3));
        assertEquals("比较满意", text(rated, R.id.tv_value1));
        ViewGroup tags = rated.findViewById(R.id.fl_tags);
        StringBuilder shown = new StringBuilder();
        // Each tag is a TextView child of fl_tags, and joining them with a bar checks both the
        // tags and their order.
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.append(((TextView) tags.getChildAt(i)).getText()).append('|');
        }
        assertEquals("鉴定专业|回复及时|态度好|", shown.toString());

        Activity replied = open(main, 3, 2, 0);
        assertEquals(server.thread("1201").get("ReplyName").getAsString(), text(replied, R.id.tv_replyName));
        // The unrated thread hides the review card with GONE.
        assertEquals(View.GONE, replied.findViewById(R.id.cv_review).getVisibility());
    }

    @Test
    public void tappedImageOpensAPreviewThatZoomsAndPansWithoutGaps() {
        Activity info = open(signIn(), 2, 1, 0);
        ((ViewGroup) info.findViewById(R.id.layout_images)).getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still start the preview
        // from it.
        Intent intent = shadowOf(info).peekNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("p04.png", intent.getStringExtra("url"));

        ZoomableDraweeView preview = next(info).findViewById(R.id.iv_preview);
        // Fresco loads the image asynchronously, and the zoom checks need its bounds, so the test
        // waits until the hierarchy has an image.
        waitFor(() -> preview.getHierarchy().hasImage());
        ZoomableController zoom = preview.getZoomableController();
        float cx = preview.getWidth() / 2f, cy = preview.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        // The pinch starts both pointers 70 px from the centre on a diagonal and spreads them in
        // 10 px steps to 150, so their distance grows about 2.1 times, above the 1.5 asserted.
        touch(preview, t0, MotionEvent.ACTION_DOWN, cx - 70, cy - 70);
        // POINTER_DOWN and POINTER_UP carry the second pointer's index, 1, in the bits above
        // ACTION_POINTER_INDEX_SHIFT.
        touch(preview, t0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                cx - 70, cy - 70, cx + 70, cy + 70);
        for (int d = 80; d <= 150; d += 10) {
            touch(preview, t0, MotionEvent.ACTION_MOVE, cx - d, cy - d, cx + d, cy + d);
        }
        touch(preview, t0, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                cx - 150, cy - 150, cx + 150, cy + 150);
        touch(preview, t0, MotionEvent.ACTION_UP, cx - 150, cy - 150);
        assertTrue(zoom.getScaleFactor() > 1.5f);

        // Index 2 of Matrix.getValues is the x translation, so a one-finger drag of 400 px must
        // shift it by more than 1 px.
        float[] before = new float[9], after = new float[9];
        zoom.getTransform().getValues(before);
        long t1 = SystemClock.uptimeMillis();
        touch(preview, t1, MotionEvent.ACTION_DOWN, cx, cy);
        for (int d = 50; d <= 400; d += 50) {
            touch(preview, t1, MotionEvent.ACTION_MOVE, cx + d, cy + d);
        }
        touch(preview, t1, MotionEvent.ACTION_UP, cx + 400, cy + 400);
        zoom.getTransform().getValues(after);
        assertNotEquals(before[2], after[2], 1f);

        // The image bounds, mapped through the final transform, must still cover the whole view,
        // so the pan stopped at the image's edge and left no gap.
        RectF image = new RectF();
        preview.getHierarchy().getActualImageBounds(image);
        zoom.getTransform().mapRect(image);
        assertTrue(image.toString(), image.left <= 0 && image.top <= 0
                && image.right >= preview.getWidth() && image.bottom >= preview.getHeight());
    }

    @Test
    public void dragFromTheLeftEdgeClosesTheScreenOnlyPastAQuarter() {
        Activity info = open(signIn(), 2, 1, 0);
        View decor = info.getWindow().getDecorView();
        // A drag that stops 20 px short of a quarter of the width leaves the screen open, and one
        // that goes 40 px past it closes the screen.
        edgeDrag(decor, decor.getWidth() / 4 - 20);
        assertFalse(info.isFinishing());
        edgeDrag(decor, decor.getWidth() / 4 + 40);
        assertTrue(info.isFinishing());
    }

    @Test
    public void requestWithTheServerDownToastsTheNetworkError() {
        MainActivity main = signIn();
        // With the server stopped, scrolling the take list to the end asks for a next page, which
        // fails.
        server.stop();
        RecyclerView list = tab(main, 0, 10);
        list.scrollBy(0, 10000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
        // The failed page leaves the list free to scroll.
        int bottom = list.computeVerticalScrollOffset();
        // drag moves the finger downward, which scrolls toward the top, so a smaller offset shows
        // the list was not left stuck.
        drag(list);
        assertTrue(list.computeVerticalScrollOffset() < bottom);
    }

    @Test
    public void theWaitingListScrollsAgainAfterAFailedPage() {
        // The waiting tab is index 1, and its threads carry Status 30.
        scrollsAfterAFailedPage(1, 30);
    }

    @Test
    public void theHistoryListScrollsAgainAfterAFailedPage() {
        scrollsAfterAFailedPage(3, 40);
    }

    @Test
    public void aThreadWithoutImagesShowsNoImageViews() {
        // An empty ImageList on both threads must leave their screens with no image views.
        server.thread("1102").addProperty("ImageList", "");
        server.thread("1202").addProperty("ImageList", "");
        MainActivity main = signIn();
        // open(main, 1, 2, 0) reaches 1102 on the waiting tab, and open(main, 3, 2, 1) reaches
        // 1202 on the history tab.
        for (Activity screen : new Activity[] {open(main, 1, 2, 0), open(main, 3, 2, 1)}) {
            assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layout_images)).getChildCount());
        }
    }

    @Test
    public void aHistoryScreenClosedWhileLoadingKeepsNoDialogAndTakesNoAnswer() {
        MainActivity main = signIn();
        RecyclerView list = tab(main, 3, 2);
        Activity[] rated = new Activity[1];
        // The click, start and destroy all run while the server holds its answers, so the loading
        // dialog must already be gone once the screen is destroyed, before any answer comes.
        whileServerWaits(() -> {
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            rated[0] = next(main);
            destroy(rated[0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        settle();
        // After the held answer arrives, the closed screen's reply name must still be empty.
        assertEquals("", text(rated[0], R.id.tv_replyName));
    }

    @Test
    public void aRowReboundToAThreadWithoutImagesDropsTheEarlierImage() {
        // Gson parses dates with the pattern yyyy-MM-dd'T'HH:mm:ss when it turns the seed records
        // into the app's model.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        List<com.cylaza.yidingexpert.model.Thread> threads = new ArrayList<>();
        threads.add(gson.fromJson(server.thread("1013"), com.cylaza.yidingexpert.model.Thread.class));
        // Row 0 is bound first to 1013, whose image loads, and then reused for 1003, and each
        // adapter must clear the drawee rather than keep the old picture.
        threads.add(gson.fromJson(server.thread("1003"), com.cylaza.yidingexpert.model.Thread.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[] {new TakeThreadsAdapter(threads),
                new ThreadsAdapter(threads), new ThreadsRepliedAdapter(threads), new ThreadsHistoryAdapter(threads)}) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            // The row is added to a view shown in an activity, so its drawee is attached to a
            // window, which Fresco needs before it shows an image.
            parent.addView(row.itemView);
            SimpleDraweeView image = row.itemView.findViewById(R.id.iv_background);
            adapter.onBindViewHolder(row, 0);
            waitFor(() -> image.getHierarchy().hasImage());
            adapter.onBindViewHolder(row, 1);
            // settle gives any late load of the old image time to land before the check.
            settle();
            assertFalse(image.getHierarchy().hasImage());
        }
    }

    /**
     * With twelve more of the expert's threads in the tab's status, page 1 fills it to 14 rows and
     * page 2 fails; the list must still scroll.
     */
    private void scrollsAfterAFailedPage(int tab, int status) {
        for (int id = 1001; id <= 1012; id++) {
            server.thread(String.valueOf(id)).addProperty("Status", status);
            server.thread(String.valueOf(id)).addProperty("ExpertUserName", "expert1");
        }
        MainActivity main = signIn();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(tab).getView()
                .findViewById(R.id.rv_threads);
        // Only the ten rows of page 0 are awaited before the scroll that asks for page 1.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        // Page 1 has gone out already; every later page fails.
        Common.setBaseUrl(server.baseUrl() + "/down");
        // Page 1 was requested before the URL change, so it still lands and brings 14 rows; the
        // next scroll asks for page 2 on the failing path and gets a toast.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The offset at the bottom is kept so the drag can be shown to move the list back up.
        int bottom = list.computeVerticalScrollOffset();
        drag(list);
        assertTrue(list.computeVerticalScrollOffset() < bottom);
    }

    private static RecyclerView tab(MainActivity main, int tab, int rows) {
        return list(main.getSupportFragmentManager().getFragments().get(tab).getView(), R.id.rv_threads, rows);
    }

    /** Taps a row of a tab's list and opens the thread screen it starts, loaded. */
    private static Activity open(MainActivity main, int tab, int rows, int row) {
        tab(main, tab, rows).findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity screen = next(main);
        // Screens load their thread asynchronously, and non-empty content text marks the load as
        // done.
        waitFor(() -> !text(screen, R.id.tv_content).isEmpty());
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float rating(Activity a, int id) {
        return ((RatingBar) a.findViewById(id)).getRating();
    }

    private static String row(RecyclerView list, int row, int id) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** One event, 20 ms after the last, with one or two pointers at the (x, y) pairs given. */
    private static void touch(View view, long down, int action, float... xy) {
        // Coordinates come as x, y pairs, so n is the pointer count, and each pointer's id equals
        // its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        // Advancing the looper clock 20 ms before each event gives gesture code elapsed time
        // between events and runs any work it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The event time is the clock after the advance, and down is shared by all events of one
        // gesture. The trailing arguments are meta state, buttons, x and y precision of 1, device,
        // edge flags, source and flags.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled after dispatch, which returns it to MotionEvent's pool.
        e.recycle();
    }

    /** A finger drawn down the middle of a list, which scrolls it back up. */
    private static void drag(View list) {
        long down = SystemClock.uptimeMillis();
        // The finger starts a quarter of the way down and moves in ten steps of a fifth of that
        // quarter, ending at three quarters, half the list's height in all.
        float x = list.getWidth() / 2f, top = list.getHeight() / 4f;
        touch(list, down, MotionEvent.ACTION_DOWN, x, top);
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, top + step * top / 5);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, top * 3);
    }

    /** A slow drag from the left edge, then time for the slide animation. */
    private static void edgeDrag(View decor, int distance) {
        long down = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        touch(decor, down, MotionEvent.ACTION_DOWN, 4, y);
        // The finger moves 4 px per event from x = 4, so a drag of 300 px takes 75 moves, and
        // small steps keep it a slow drag.
        for (int x = 4; x <= 4 + distance; x += 4) {
            touch(decor, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(decor, down, MotionEvent.ACTION_UP, 4 + distance, y);
        // Half a second lets the slide animation finish, so isFinishing reflects the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
