/*
 * Exercises the expert's thread workflow end to end against the test server: paging and refreshing
 * the take list, taking a thread or losing it to another expert, replying with an appraisal, and
 * the guards for failed loads and for answers that come after a screen is gone. Tabs are reached
 * by their index in MainActivity's fragment list, with 0 the take list and 1 the waiting list, and
 * rows by adapter position. The tap helper drains the main looper, so dialog buttons and posted
 * work run before the next assertion. Server records are read and edited directly to set up or
 * check each case.
 */
package com.cylaza.yidingexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cylaza.yidingexpert.activities.LoginActivity;
import com.cylaza.yidingexpert.activities.MainActivity;
import com.cylaza.yidingexpert.helpers.Common;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThreadFlowTest extends ServerTestBase {

    @Test
    public void takeListPagesOnScrollAndSwipeReloadsFromPageZero() throws Exception {
        View take = tab(signIn(), 0);
        RecyclerView rv = take.findViewById(R.id.rv_threads);
        // The first page holds 10 rows, and settle gives any extra request time to land, so a
        // count still at 10 shows that no second page was fetched unasked.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // The seed puts thread 1013 in row 0, and the take tests below rely on that order.
        assertEquals(content("1013"), rowText(rv, 0));

        // Scrolling far past the end asks for one more page, which takes the list from 10 to 13
        // rows.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        settle();
        assertEquals(13, rv.getAdapter().getItemCount());
        rv.scrollBy(0, -100000); // a swipe starts at the top

        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh directly
        // runs the reload without having to fake the pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(take.findViewById(R.id.swipeContainer))).onRefresh();
        // The refresh empties the adapter at once, before the reload has answered.
        assertEquals(0, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // The scroll listener starts again too: the next scroll asks for page 1, not page 2.
        rv.scrollBy(0, 100000);
        // Reaching 13 again shows that the rows past the first page were fetched once more after
        // the refresh.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void takingAThreadMakesItMineAndReloadsTheTakeList() {
        MainActivity main = signIn();
        Activity details = openRow(main, 0, 0);
        // The details screen fills in asynchronously, and waiting on its content text ensures the
        // thread has loaded before the take button is used.
        waitFor(() -> content("1013").equals(text(details, R.id.tv_content)));
        assertEquals("编号：YD20240113", text(details, R.id.tv_number));

        // Taking asks for confirmation first, and nothing is sent until the positive button is
        // pressed.
        tap(details.findViewById(R.id.btn_take));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抢单后您必须在30分钟内进行回复，否则视为放弃!", shadowOf(confirm).getMessage().toString());
        ok(confirm);
        // The success dialog comes only with the server's answer, so it is awaited by its message.
        // By then the server record holds Status 30 and the signed-in expert's name.
        AlertDialog done = dialogSaying("抢单成功，请在30分钟内回复！");
        assertEquals(30, server.thread("1013").get("Status").getAsInt());
        assertEquals("expert1", server.thread("1013").get("ExpertUserName").getAsString());

        ok(done);
        // Dismissing the success dialog closes the details screen, and the take list reloads
        // without the taken thread, so 1012 moves up to row 0.
        assertTrue(details.isFinishing());
        RecyclerView rv = list(tab(main, 0), R.id.rv_threads, 10);
        assertEquals(content("1012"), rowText(rv, 0));
        // Only positions below the child count are checked, since rowText needs a view holder and
        // those exist only for laid-out rows.
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertFalse(content("1013").equals(rowText(rv, i)));
        }
    }

    @Test
    public void aThreadTakenElsewhereShowsTheNoticeAndClosesTheScreen() {
        MainActivity main = signIn();
        list(tab(main, 0), R.id.rv_threads, 10);
        // Another expert takes the first row while the list still shows it.
        server.thread("1013").addProperty("Status", 30);
        server.thread("1013").addProperty("ExpertUserName", "expert2");
        Activity details = openRow(main, 0, 0);
        waitFor(() -> content("1013").equals(text(details, R.id.tv_content)));

        // The notice is read straight after the tap and looper drain, with no wait for a dialog.
        tap(details.findViewById(R.id.btn_take));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已经慢了一步，此问题已被其他鉴定师抢走！", shadowOf(notice).getMessage().toString());
        ok(notice);
        assertTrue(details.isFinishing());
        // The server still names expert2, so the refused take changed nothing there.
        assertEquals("expert2", server.thread("1013").get("ExpertUserName").getAsString());
        // Closing the screen also reloads the take list, which now leaves out 1013.
        RecyclerView rv = list(tab(main, 0), R.id.rv_threads, 10);
        assertEquals(content("1012"), rowText(rv, 0));
    }

    @Test
    public void replyingStoresTheAppraisalAndReloadsBothLists() {
        MainActivity main = signIn();
        Activity reply = openReply(main);
        type(reply, R.id.et_name, "粉彩婴戏图碗");
        type(reply, R.id.et_age, "清中期");
        type(reply, R.id.et_value, "5万元");
        type(reply, R.id.et_result, "真品");
        // The checkbox is ticked so that IsValuable can be checked as true on the server below.
        tap(reply.findViewById(R.id.cb_IsValuable));
        tap(reply.findViewById(R.id.btn_submit));
        // The success dialog waits on the server's answer, and its OK button sends the app back to
        // the main screen.
        ok(dialogSaying(reply.getString(R.string.reply_success)));

        Intent back = shadowOf(reply).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to the existing main screen and drops the screens
        // stacked above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(reply.isFinishing());

        // Each form field lands in its own server field, and Status moves from 30 to 40.
        JsonObject t = server.thread("1102");
        assertEquals(40, t.get("Status").getAsInt());
        assertEquals("粉彩婴戏图碗", t.get("ReplyName").getAsString());
        assertEquals("清中期", t.get("ReplyAge").getAsString());
        assertEquals("5万元", t.get("ReplyValue").getAsString());
        assertEquals("真品", t.get("ReplyResult").getAsString());
        assertTrue(t.get("IsValuable").getAsBoolean());

        // The waiting tab shrinks to the one row left, 1101, and the third tab grows to two rows,
        // so both lists were reloaded after the reply.
        RecyclerView waiting = list(tab(main, 1), R.id.rv_threads, 1);
        assertEquals(content("1101"), rowText(waiting, 0));
        list(tab(main, 2), R.id.rv_threads, 2);
    }

    @Test
    public void eachEmptyReplyFieldIsReportedInFormOrderAndNothingIsSent() {
        Activity reply = openReply(signIn());
        int[] fields = {R.id.et_name, R.id.et_age, R.id.et_value, R.id.et_result};
        int[] warnings = {R.string.reply_warning_name, R.string.reply_warning_age,
                R.string.reply_warning_value, R.string.reply_warning_result};
        // Each pass presses submit with one more field filled. The first empty field, in the order
        // name, age, value, result, gets its warning and the focus, and is then filled with x for
        // the next pass.
        for (int i = 0; i < fields.length; i++) {
            tap(reply.findViewById(R.id.btn_submit));
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(reply.getString(warnings[i]), shadowOf(warning).getMessage().toString());
            ok(warning);
            assertTrue(reply.findViewById(fields[i]).hasFocus());
            type(reply, fields[i], "x");
        }
        // After the fourth warning every field holds x, but submit is not pressed again, so a
        // Status still at 30 shows that none of the warned submits sent anything.
        settle();
        assertEquals(30, server.thread("1102").get("Status").getAsInt());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void takeTappedAfterTheThreadFailedToLoadDoesNothing() {
        MainActivity main = signIn();
        RecyclerView rv = list(tab(main, 0), R.id.rv_threads, 10);
        // Pointing the base URL at another path on the server makes the details load fail, which
        // the screen reports with a toast.
        Common.setBaseUrl(server.baseUrl() + "/down");
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        Activity details = next(main);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no thread loaded, the take button must do nothing: the screen stays open and the
        // server's Status stays 20.
        tap(details.findViewById(R.id.btn_take));
        assertFalse(details.isFinishing());
        assertEquals(20, server.thread("1013").get("Status").getAsInt());
    }

    @Test
    public void aTakeAnsweredAfterTheScreenIsClosedShowsNothing() {
        Activity details = openRow(signIn(), 0, 0);
        waitFor(() -> content("1013").equals(text(details, R.id.tv_content)));
        tap(details.findViewById(R.id.btn_take));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Holding the server's lock keeps the take answer back until the screen has been
        // destroyed, so the app's answer handler runs against a dead screen.
        whileServerWaits(() -> {
            ok(confirm);
            destroy(details);
        });
        // The take still reaches the server, and settle gives the late answer time to reach the
        // app, which must show no success dialog.
        waitFor(() -> server.thread("1013").get("Status").getAsInt() == 30);
        settle();
        assertNotEquals("抢单成功，请在30分钟内回复！", latestMessage());
    }

    @Test
    public void aReplyAnsweredAfterTheScreenIsClosedShowsNothing() {
        Activity reply = openReply(signIn());
        for (int field : new int[] {R.id.et_name, R.id.et_age, R.id.et_value, R.id.et_result}) {
            type(reply, field, "x");
        }
        // The submit goes out, but its answer is held until the reply screen has been destroyed.
        whileServerWaits(() -> {
            tap(reply.findViewById(R.id.btn_submit));
            destroy(reply);
        });
        waitFor(() -> server.thread("1102").get("Status").getAsInt() == 40);
        settle();
        assertNotEquals(reply.getString(R.string.reply_success), latestMessage());
    }

    @Test
    public void listAnswersArrivingAfterTheMainScreenIsClosedAreDropped() {
        LoginActivity login = login();
        RecyclerView[] waiting = new RecyclerView[1];
        // The main screen is started, its waiting list is looked up and the screen is destroyed
        // before any list answer can arrive; the one-slot array carries the list out of the
        // lambda.
        whileServerWaits(() -> {
            MainActivity main = (MainActivity) next(login);
            waiting[0] = tab(main, 1).findViewById(R.id.rv_threads);
            destroy(main);
        });
        settle();
        // Late answers must not fill the destroyed screen's adapter.
        assertEquals(0, waiting[0].getAdapter().getItemCount());
    }

    private static String latestMessage() {
        // String.valueOf turns a null message into the text null, so the assertNotEquals calls
        // compare strings without a null check.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** From the main screen: the waiting tab's first row (1102), its info screen, then reply. */
    private Activity openReply(MainActivity main) {
        Activity info = openRow(main, 1, 0);
        waitFor(() -> content("1102").equals(text(info, R.id.tv_content)));
        tap(info.findViewById(R.id.btn_reply));
        return next(info);
    }

    private Activity openRow(MainActivity main, int tab, int row) {
        // Tab 0 starts with 10 rows and the other tabs used here with 2; list waits for that count
        // before the row is tapped.
        RecyclerView rv = list(tab(main, tab), R.id.rv_threads, tab == 0 ? 10 : 2);
        tap(rv.findViewHolderForAdapterPosition(row).itemView);
        return next(main);
    }

    private static View tab(MainActivity main, int i) {
        return main.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private String content(String id) {
        return server.thread(id).get("Content").getAsString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView rv, int position) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void ok(AlertDialog dialog) {
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Clicks, then runs what the click posted (dialog buttons answer through the looper). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogSaying(String message) {
        // Both checks are needed, because an earlier dialog with another message may still be the
        // latest one while the answer is on its way.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
