package com.soldanix.wifirelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.relay.EditTimerActivity;
import com.soldanix.relay.RepeatActivity;
import com.soldanix.relay.SceneTimerActivity;
import com.wx.wheelview.widget.WheelView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Timer list, switch, delete, add and edit (jobs J23, J24) against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest extends AppTestSupport {
    // the stand-in's timers 1 and 2
    private static final byte[] T1 = bytes(1, 0x81, 0x7F, 0x07, 0x30, 0x22, 0x00, 0xE1);
    private static final byte[] T2 = bytes(2, 0x01, 0x3E, 0x18, 0x00, 0x23, 0x30, 0x02);

    /**
     * listCtl owns the list's lifecycle so child and back can stop and restart it; started keeps
     * the last intent taken, which the add test reuses as the request when it delivers
     * RepeatActivity's result.
     */
    private ActivityController<SceneTimerActivity> listCtl;
    private SceneTimerActivity list;
    private Intent started;

    /** Scene tab, timer icon: the timer list as the user opens it. */
    private void openList() {
        startConnected();
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        settle(200);
        View icon = home.findViewById(R.id.scene_img_timer);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Robolectric only records the started intent, so the list is built from that intent to
        // get the same extras the app sent.
        listCtl = Robolectric.buildActivity(SceneTimerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list = listCtl.get();
        settle(200);
    }

    /** Opens the screen the list started (the list goes to the background). */
    private <T extends Activity> ActivityController<T> child(Class<T> cls, Activity from) {
        // getNextStartedActivity consumes the recorded intent, so each started screen can be taken
        // once; the class check fails at once if the click opened a different screen.
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Only the list is paused and stopped; when the repeat screen opens from the edit screen,
        // the edit screen is left running and later receives the result by hand.
        if (from == list) {
            listCtl.pause().stop();
        }
        ActivityController<T> ctl = Robolectric.buildActivity(cls, started).setup();
        settle(600);
        return ctl;
    }

    /** A finished screen goes away and the list comes back. */
    private void back(ActivityController<? extends Activity> ctl) {
        // The screen must already have finished itself; the rest of its lifecycle is then run, and
        // restart followed by resume brings the list back to the foreground.
        assertTrue(ctl.get().isFinishing());
        ctl.pause().stop().destroy();
        listCtl.restart().resume();
        settle(200);
    }

    private RecyclerView rows() {
        return (RecyclerView) list.findViewById(R.id.scene_timer_recycler);
    }

    /** The "on-off" times of the rows, in order. */
    private List<String> times() {
        List<String> out = new ArrayList<>();
        // Only children currently attached to the RecyclerView are read, in layout order, and
        // children without a time text are skipped.
        for (int i = 0; i < rows().getChildCount(); i++) {
            TextView t = (TextView) rows().getChildAt(i).findViewById(R.id.recycler_timer_time);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private View row(String time) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            TextView t = (TextView) rows().getChildAt(i).findViewById(R.id.recycler_timer_time);
            if (t != null && t.getText().toString().equals(time)) {
                return rows().getChildAt(i);
            }
        }
        // A missing row fails with the times that were seen, for example "no row 19:15-23:45 in
        // [07:30-22:00, 18:00-23:30]".
        throw new AssertionError("no row " + time + " in " + times());
    }

    private boolean switchOn(View row) {
        View sw = row.findViewById(R.id.recycler_timer_switch);
        // The switch state is read from its background, and the check relies on drawables loaded
        // from the same resource sharing one ConstantState, so identity tells whether the
        // background is switch_on.
        return sw.getBackground().getConstantState() == list.getResources().getDrawable(R.mipmap.switch_on).getConstantState();
    }

    /** Visible day marks of a row or screen: 1..6 Monday..Saturday, 7 Sunday. */
    private static String days(View v) {
        // ids[i] is the mark for day i + 1, so a row marked for Saturday and Sunday gives "67",
        // and one marked for every day gives "1234567".
        int[] ids = {R.id.recycler_timer_1, R.id.recycler_timer_2, R.id.recycler_timer_3, R.id.recycler_timer_4,
                R.id.recycler_timer_5, R.id.recycler_timer_6, R.id.recycler_timer_7};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (v.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                s.append(i + 1);
            }
        }
        return s.toString();
    }

    private void confirm(Activity activity) {
        // A dialog fragment shown by a click is committed later; executing the pending
        // transactions makes it findable by its tag immediately.
        activity.getFragmentManager().executePendingTransactions();
        // The edit screen and the list register their dialogs under different tags, chosen by the
        // activity's type; the tests click the dialog's left button to go ahead with the delete.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(
                activity instanceof EditTimerActivity ? "EditTimerActivity" : "TimerRecyclerView");
        dialog.getView().findViewById(R.id.dialog_left_right_left).performClick();
    }

    private static void wheel(Activity activity, int id, int index) {
        ((WheelView) activity.findViewById(id)).setSelection(index);
    }

    /**
     * Narrows each int to a byte so tables can be written as unsigned hex, for example 0x81
     * becomes (byte) -127; bits above 0xFF are dropped.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void listShowsTheControllersTimersRefreshQueriesAgainAndACardShowsTheBadge() {
        startConnected();
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
        // Waits for the first card's timer badge, then opens the list by hand instead of calling
        // openList, which would call startConnected a second time.
        waitFor("timer badge", () -> cards.getChildAt(0).findViewById(R.id.recycler_lights_timer).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        settle(200);
        home.findViewById(R.id.scene_img_timer).performClick();
        listCtl = Robolectric.buildActivity(SceneTimerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list = listCtl.get();
        settle(200);

        assertEquals("[07:30-22:00, 18:00-23:30]", times().toString());
        View t1 = row("07:30-22:00");
        assertEquals("Scene 1", ((TextView) t1.findViewById(R.id.recycler_timer_name)).getText().toString());
        assertEquals("1234567", days(t1));
        assertTrue(switchOn(t1));
        View t2 = row("18:00-23:30");
        assertEquals("12345", days(t2));
        assertTrue(!switchOn(t2));

        waitFor("the first query of all ten", () -> device.frames(0x7B).size() == 10);
        // the controller's timer 2 changes elsewhere; refresh asks for all ten again
        device.setTimer(2, bytes(2, 0x81, 0x41, 0x19, 0x15, 0x23, 0x45, 0xE3));
        // The title's second right image is the refresh control.
        list.findViewById(R.id.view_title_right_img2).performClick();
        waitFor("refreshed row", () -> times().contains("19:15-23:45"));
        assertEquals(20, device.frames(0x7B).size());
        assertEquals("[07:30-22:00, 19:15-23:45]", times().toString());
        // The changed timer's row now shows Saturday and Sunday with its switch on, both read from
        // the bytes set above.
        assertEquals("67", days(row("19:15-23:45")));
        assertTrue(switchOn(row("19:15-23:45")));
    }

    @Test
    public void switchingATimerOnSendsItWithTheOnFlag() {
        openList();
        row("18:00-23:30").findViewById(R.id.recycler_timer_switch).performClick();
        // Switching timer 2 on must change only byte 1, from 0x01 to 0x81; the full-array checks
        // prove that the other bytes of both timers kept their values.
        waitFor("timer 2 on", () -> device.timer(2)[1] == (byte) 0x81);
        assertArrayEquals(T1, device.timer(1));
        assertArrayEquals(bytes(2, 0x81, 0x3E, 0x18, 0x00, 0x23, 0x30, 0x02), device.timer(2));
        settle(100);
        assertTrue(switchOn(row("18:00-23:30")));
    }

    @Test
    public void deletingATimerFromItsRowClearsOnlyThatTimer() {
        openList();
        row("07:30-22:00").findViewById(R.id.recycler_lights_menu).performClick();
        confirm(list);
        // A deleted slot is recognised by the low bit of byte 1 being clear; timer 2 must keep T2
        // and be the only row left.
        waitFor("timer 1 cleared", () -> (device.timer(1)[1] & 1) == 0);
        settle(300);
        assertArrayEquals(T2, device.timer(2));
        assertEquals("[18:00-23:30]", times().toString());
    }

    @Test
    public void theLastTimerLeftIsWrittenToItsOwnSlot() {
        openList();
        row("07:30-22:00").findViewById(R.id.recycler_lights_menu).performClick();
        confirm(list);
        waitFor("timer 1 cleared", () -> (device.timer(1)[1] & 1) == 0);
        settle(300);
        row("18:00-23:30").findViewById(R.id.recycler_timer_switch).performClick();
        waitFor("timer 2 on", () -> device.timer(2)[1] == (byte) 0x81);
        assertEquals(0, device.timer(1)[1] & 1);
    }

    @Test
    public void addingATimerSendsTheWheelsSceneAndDaysAndTheListShowsIt() {
        openList();
        list.findViewById(R.id.scene_timer_btn_add).performClick();
        // child stops the list and opens the edit screen from the intent the add button started.
        ActivityController<EditTimerActivity> editCtl = child(EditTimerActivity.class, list);
        EditTimerActivity edit = editCtl.get();
        wheel(edit, R.id.wheelview_h, 6);
        wheel(edit, R.id.wheelview_m, 45);
        wheel(edit, R.id.wheelview_off_h, 21);
        wheel(edit, R.id.wheelview_off_m, 10);
        edit.findViewById(R.id.scene_f_4).performClick(); // the fourth scene

        // the repeat row: Saturday and Sunday
        ((View) edit.findViewById(R.id.recycler_timer_never).getParent()).performClick();
        ActivityController<RepeatActivity> repeatCtl = child(RepeatActivity.class, edit);
        RepeatActivity repeat = repeatCtl.get();
        RecyclerView dayRows = (RecyclerView) repeat.findViewById(R.id.repeat_recycler);
        // The two rows clicked, 0 and 6, are expected to select Saturday and Sunday, which the
        // edit screen must show below as "67".
        dayRows.getChildAt(0).performClick();
        settle(100);
        dayRows.getChildAt(6).performClick();
        settle(100);
        repeat.findViewById(R.id.view_title_left_img).performClick();
        assertTrue(repeat.isFinishing());
        // Robolectric does not pass a finished activity's result back, so the result code and
        // intent are handed to the edit screen by hand, with the intent that started the repeat
        // screen as the request.
        shadowOf(edit).receiveResult(started, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        repeatCtl.pause().stop().destroy();
        assertEquals("67", days(edit.getWindow().getDecorView()));

        edit.findViewById(R.id.view_title_right_tv).performClick();
        // A second press sent before the reply must not add a timer; the list having exactly three
        // rows at the end confirms this.
        edit.findViewById(R.id.view_title_right_tv).performClick(); // again before the reply: no second timer
        // The edit screen finishes only when the reply arrives, so the test polls instead of
        // asserting at once.
        waitFor("closed on the reply", edit::isFinishing);
        waitFor("timer 3 stored", () -> device.timer(3) != null);
        // The new timer goes into slot 3, the first one after the two existing timers, and those
        // two keep their bytes.
        assertArrayEquals(bytes(3, 0x01, 0x41, 0x06, 0x45, 0x21, 0x10, 0xE4), device.timer(3));
        assertArrayEquals(T1, device.timer(1));
        assertArrayEquals(T2, device.timer(2));
        back(editCtl);
        assertEquals("[07:30-22:00, 18:00-23:30, 06:45-21:10]", times().toString());
    }

    @Test
    public void editingATimerSendsTheNewTimesAndDeletingItOnTheEditScreenClearsIt() {
        openList();
        row("07:30-22:00").findViewById(R.id.recycler_timer_name).performClick();
        ActivityController<EditTimerActivity> editCtl = child(EditTimerActivity.class, list);
        EditTimerActivity edit = editCtl.get();
        WheelView<?> offHour = (WheelView<?>) edit.findViewById(R.id.wheelview_off_h);
        // The edit screen opens with the timer's stored off hour already selected, shown as "22".
        assertEquals("22", offHour.getSelectionItem());
        wheel(edit, R.id.wheelview_off_h, 23);
        edit.findViewById(R.id.view_title_right_tv).performClick();
        waitFor("closed on the reply", edit::isFinishing);
        // Moving the off-hour wheel to index 23 must turn byte 5 of timer 1 from 0x22 into 0x23,
        // and the full array shows that no other byte changed.
        waitFor("timer 1 changed", () -> device.timer(1)[5] == 0x23);
        assertArrayEquals(bytes(1, 0x81, 0x7F, 0x07, 0x30, 0x23, 0x00, 0xE1), device.timer(1));
        back(editCtl);
        assertEquals("[07:30-23:00, 18:00-23:30]", times().toString());

        row("07:30-23:00").findViewById(R.id.recycler_timer_name).performClick();
        editCtl = child(EditTimerActivity.class, list);
        edit = editCtl.get();
        // The delete control is found by its text among all of the screen's text views, not by an
        // id.
        for (View v : texts2(edit)) {
            if (((TextView) v).getText().toString().equals(edit.getString(R.string.edit_timer_delete))) {
                v.performClick();
            }
        }
        confirm(edit);
        waitFor("closed on the reply", edit::isFinishing);
        waitFor("both timers sent", () -> device.frames(0x3B).size() == 4); // save, then delete: two each
        settle(300); // the reply for each one: only the deleted timer leaves the list
        // The delete must clear only slot 1; slot 2 still holds T2, so only its row remains.
        assertEquals(0, device.timer(1)[1] & 1);
        assertArrayEquals(T2, device.timer(2));
        back(editCtl);
        assertEquals("[18:00-23:30]", times().toString());
    }

    /**
     * Gathers every TextView under the decor view depth first; because Button extends TextView,
     * buttons are included.
     */
    private static List<View> texts2(Activity a) {
        List<View> out = new ArrayList<>();
        collectViews(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectViews(View v, List<View> out) {
        if (v instanceof TextView) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
