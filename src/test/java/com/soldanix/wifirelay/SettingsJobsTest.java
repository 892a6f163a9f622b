/*
 * Walks the Settings tab's jobs in one test method, in the order a user would, because the app is
 * started once per class. Every step works on the shared `home`, `device`, the Settings tab opened
 * at the start, and ApplicationUtil's controller list. Order matters: restoreWifiSendsReload takes
 * a running total of resets (1, then 2), and the second controller is started and linked only
 * before the two controller-choice steps, so earlier steps see one controller. The helpers find a
 * shown dialog fragment by type while passing over those tagged "ConnectionManager", read and tap
 * views by id, read each list row's first text, and repeat waitFor for up to 30 seconds.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.view.dialog.DialogFragmentEditWiFi;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.relay.view.dialog.DialogFragmentPassword;
import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The Settings tab's jobs (J25-J30) against the controller stand-in, the phone not on the controller's own WiFi. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

    /**
     * One app session (the app's singletons hold the first HomeActivity, so each test class starts it once): the
     * Settings tab's jobs one after another, as a user does them.
     */
    @Test
    public void settingsTabJobs() throws Exception {
        ControllerStandIn second = new ControllerStandIn("127.0.0.2", "ACCF23000002", 48898, 8899);
        // Zones of its own let zonesShown tell the second controller's Lights tab apart from the
        // first one's.
        second.zones().get(1).name = "Porch";
        second.zones().get(2).name = "Attic";
        try {
            startConnected();
            home.findViewById(R.id.activity_home_tab_setting).performClick();
            settle(100);

            directConnectShowsTheInstructions();
            changeControllerWifiShowsTheHintWhenNotDirect();
            restoreWifiSendsReload(1);
            connectWifiListsTheScanAndSendsTheChosenNetwork();
            deniedPermissionOffersTheAppSettings();
            // a second controller on the network, with its own MAC and address
            second.start();
            device.peer = second;
            cancelKeepsTheControllerAndItsWifiSettings(second);
            chooseTheOtherControllerConnectsToIt(second);
        } finally {
            // Stopped in finally, so a failing step does not leave the second controller running.
            second.stop();
        }
    }

    /** J26. */
    private void directConnectShowsTheInstructions() {
        home.findViewById(R.id.fragment_setting_direct_connect).performClick();
        DialogFragmentOK ok = shown(DialogFragmentOK.class);
        assertEquals(home.getString(R.string.please_make_wifi_ok), text(ok, R.id.dialog_left_right_title));
        click(ok, R.id.dialog_left_right_left);
        // Null after the OK tap shows the dialog was removed, not only hidden.
        assertNull(shown(DialogFragmentOK.class));
    }

    /** J27 when the phone is not on the controller's own WiFi: only the hint. */
    private void changeControllerWifiShowsTheHintWhenNotDirect() {
        home.findViewById(R.id.fragment_setting_change_wifi).performClick();
        DialogFragmentOK ok = shown(DialogFragmentOK.class);
        assertEquals(home.getString(R.string.please_make_wifi_ok_2), text(ok, R.id.dialog_left_right_title));
        // When the phone is not on the controller's network, only the hint appears and no edit
        // dialog is added.
        assertNull(shown(DialogFragmentEditWiFi.class));
        click(ok, R.id.dialog_left_right_left);
    }

    /** J28: "yes" sends AT+RELD. */
    private void restoreWifiSendsReload(final int resets) {
        home.findViewById(R.id.fragment_setting_restore_wifi).performClick();
        DialogFragmentLeftRight2 dialog = shown(DialogFragmentLeftRight2.class);
        assertEquals(home.getString(R.string.restore_wifi_ok), text(dialog, R.id.dialog_left_right_title));
        assertEquals(home.getString(R.string.yes), text(dialog, R.id.dialog_left_right_left));
        click(dialog, R.id.dialog_left_right_left);
        waitFor("AT+RELD", () -> device.resets() == resets);
    }

    /** J25: the list from AT+WSCAN, the password dialog, the AT commands for the chosen network, the toast; back. */
    private void connectWifiListsTheScanAndSendsTheChosenNetwork() {
        home.findViewById(R.id.fragment_setting_connect_wifi).performClick();
        DialogFragmentOK ok = shown(DialogFragmentOK.class);
        assertEquals(home.getString(R.string.please_make_wifi_ok), text(ok, R.id.dialog_left_right_title));
        click(ok, R.id.dialog_left_right_left);

        final RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_wifi_recycler);
        // Three rows, one per network in the scan answer; the rows are read through their first
        // non-empty text.
        waitFor("WiFi list", () -> rows(list).size() == 3);
        assertEquals("[HomeNet, Guest, Office]", rows(list).toString());
        // A secured network shows the lock and its capability text; the open one in row 1 hides
        // the lock.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.recycler_wifi_lock).getVisibility());
        assertEquals("WPA2-PSK", ((TextView) list.getChildAt(0).findViewById(R.id.recycler_wifi_cap)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.recycler_wifi_lock).getVisibility());

        list.getChildAt(2).performClick();
        DialogFragmentPassword pwd = shown(DialogFragmentPassword.class);
        assertEquals("Office", text(pwd, R.id.dialog_edit_wifi_ssid));
        ((EditText) pwd.getView().findViewById(R.id.dialog_edit_wifi_password)).setText("secret12");
        click(pwd, R.id.dialog_left_right_left);

        waitFor("AT+Z", () -> device.log().contains("UDP AT+Z"));
        List<String> log = device.log();
        int at = log.indexOf("UDP AT+WSSSID=Office");
        // at > 0 also requires something to be logged before the first command; the whole log is
        // the failure message.
        assertTrue(String.valueOf(log), at > 0);
        assertEquals(Arrays.asList("UDP AT+WSSSID=Office", "UDP AT+WSKEY=WPA2PSK,TKIP,secret12", "UDP AT+WMODE=STA",
                "UDP AT+Z"), log.subList(at, at + 4));
        waitFor("toast", () -> home.getString(R.string.set_ssid_and_password).equals(ShadowToast.getTextOfLatestToast()));

        // The back arrow in the WiFi list's title returns to the Settings list, which the next
        // step needs.
        home.findViewById(R.id.fragment_wifi_titleview).findViewById(R.id.view_title_left_img).performClick();
        settle(100);
        assertTrue(home.findViewById(R.id.fragment_setting_connect_wifi).isShown());
    }

    /** J30: a denied permission (the photo of a zone, from "edit type") offers the system's app settings. */
    private void deniedPermissionOffersTheAppSettings() {
        // Denied before the tap, so the photo button has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.fragment_setting_edit_type).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        EditLightActivity edit = Robolectric.buildActivity(EditLightActivity.class, started).setup().get();
        settle(200);
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.activity_edit_light_recycler);
        list.getChildAt(0).findViewById(R.id.recycler_edit_light_img).performLongClick();
        settle(200);
        list.getChildAt(0).findViewById(R.id.recycler_edit_light_photo).performClick();

        // The system's permission dialog: the user denies.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        // The recorded request is answered by hand with its own code and PERMISSION_DENIED, as a
        // user refusing the system dialog would.
        int code = shadowOf(edit).getLastRequestedPermission().requestCode;
        edit.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        settle(200);
        DialogFragmentLeftRight dialog = (DialogFragmentLeftRight) edit.getFragmentManager().findFragmentByTag("BaseActivity");
        assertEquals(home.getString(R.string.no_permissions), text(dialog, R.id.dialog_left_right_title));
        // The left button is hidden, leaving only the right one that opens the settings.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_left_right_left).getVisibility());
        assertEquals(home.getString(R.string.setting), text(dialog, R.id.dialog_left_right_right));
        click(dialog, R.id.dialog_left_right_right);

        Intent settings = shadowOf(edit).getNextStartedActivity();
        // The intent opens this app's page in the system settings, with data "package:" and the
        // package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getData().toString());
        // The settings screen: the user allows it and comes back; the photo button now opens the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Coming back from the settings page reports RESULT_CANCELED with no data; the permission
        // granted just before is what changes the next tap.
        shadowOf(edit).receiveResult(settings, Activity.RESULT_CANCELED, null);
        list.getChildAt(0).findViewById(R.id.recycler_edit_light_photo).performClick();
        assertEquals("com.soldanix.photolibrary.SelectImagesFromLocalActivity",
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Closing the editor returns to home for the steps that follow.
        edit.finish();
        settle(100);
    }

    /** J29 cancelled: the current controller stays, and the WiFi settings still reach it after the scan. */
    private void cancelKeepsTheControllerAndItsWifiSettings(ControllerStandIn second) {
        Dialog sheet = openControllerList();
        sheet.findViewById(R.id.dialog_bottom_cancel).performClick();
        settle(300);
        assertEquals(1, ApplicationUtil.controllersList.size());
        assertEquals("127.0.0.1", ApplicationUtil.controllersList.get(0).getIp());
        // No 0x79 frame on the second controller shows the cancel sent nothing to it.
        assertTrue(second.frames(0x79).isEmpty());
        restoreWifiSendsReload(2);
    }

    /** J29: choosing the other controller connects to it, and the Lights tab shows its zones. */
    private void chooseTheOtherControllerConnectsToIt(final ControllerStandIn second) {
        Dialog sheet = openControllerList();
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.dialog_bottom_recycler);
        // Row 1 is the second controller, by the order openControllerList checks.
        list.getChildAt(1).performClick();
        // Each try taps the Lights tab again, so the check reads a freshly shown list.
        await("the second controller's zones", () -> {
            home.findViewById(R.id.activity_home_tab_lights).performClick();
            return zonesShown(second);
        }, 30000);
        // controllersIndex must point at the entry with the second controller's address.
        assertEquals("127.0.0.2", ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getIp());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps "choose controller" and waits until the sheet lists both controllers. */
    private Dialog openControllerList() {
        home.findViewById(R.id.fragment_setting_select_controller).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) sheet.findViewById(R.id.dialog_bottom_recycler);
        await("controller list", () -> {
            // Idling 100 ms on each poll lets the list's delayed fill run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list is filled 100 ms after the scan
            return rows(list).size() == 2;
        }, 30000);
        // Both controllers, first the one already in use.
        assertEquals("[LightCtl_0001, LightCtl_0002]", rows(list).toString());
        return sheet;
    }

    /** waitFor with a longer time-out (a scan and a connect take several seconds on a loaded machine). */
    private static void await(String what, Callable<Boolean> condition, long millis) {
        // Repeats the whole waitFor until the deadline has passed, then rethrows its last
        // AssertionError. The deadline is checked only after a failed try, so the total time can
        // exceed millis by one waitFor run.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                waitFor(what, condition);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** The shown (added) dialog fragment of this type, or null; the connection's own messages aside. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        // The settle lets a dialog added by the tap just made be in the fragment manager before
        // the search.
        settle(100);
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            // Only added fragments count, so a dismissed dialog yields null; the first match in
            // the manager's order is returned.
            if (type.isInstance(f) && f.isAdded() && !"ConnectionManager".equals(f.getTag())) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Every tap is followed by a short settle, so callers can check the result right away.
        settle(100);
    }

    /** The first TextView's text of each shown row. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collectTexts(list.getChildAt(i), t);
            out.add(t.isEmpty() ? "" : t.get(0));
        }
        return out;
    }

    /**
     * Depth-first, parent before children, skipping empty texts: a row holding an empty title and
     * then "Guest" gives "Guest" first. Edit fields are TextViews too, so their text counts.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
