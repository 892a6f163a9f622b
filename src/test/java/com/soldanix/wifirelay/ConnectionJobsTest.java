/*
 * Runs the connection jobs end to end. HomeActivity is started against a ControllerStandIn on
 * loopback. Each test then changes the controller (stopped, silent, zones renamed or removed,
 * another controller at the address) or the phone's WiFi or app state, and waits for what the user
 * would see. checkNetworkShown looks for the check-network text in the dialog fragment tagged
 * ConnectionManager, and connecting looks for any showing CustomProgressDialog. The device's logs
 * of 0x79 zone-table queries and 0x78 per-zone queries show how many connects and checks happened.
 * Tests run in name order.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.standin.ControllerStandIn;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/** J0/J35: connecting without a controller, losing it, WiFi going and coming, the app back in front, the saved MAC. */
// job order: job 1 needs no quick first start (a cold start can outlast the app's 3 s connect poll)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest extends AppTestSupport {
    /**
     * This second controller is used only by job5; stopSecond stops it after each test.
     */
    private ControllerStandIn second;

    @Test
    public void job1NoControllerAtStartShowsCheckNetworkAndNoWaitingScreen() {
        // Stopping the device before the app starts means discovery finds nothing, so no frame
        // reaches the device at all.
        device.stop();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Passes only once the check-network dialog shows and no progress dialog is left on
        // screen.
        waitFor("check network", () -> checkNetworkShown() && !connecting());
        assertTrue(device.log().isEmpty());
    }

    @Test
    public void job1SilentControllerAtStartIsScannedOnceMoreAndConnects() {
        // The device still logs incoming frames but answers none, so the first zone-table query
        // gets no reply.
        device.setSilent(true);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitFor("first query", () -> !device.frames(0x79).isEmpty());
        settle(1000); // the link's own resends of it go unanswered too
        int unanswered = device.frames(0x79).size();
        device.setSilent(false);
        waitFor("connected by the rescan", () -> !connecting() && zonesShown(device));
        assertFalse(checkNetworkShown());
        // Exactly one zone-table query follows the unanswered ones, so the rescan connected on its
        // first query.
        assertEquals(unanswered + 1, device.frames(0x79).size());
    }

    @Test
    public void job2SilentControllerIsDroppedAndTheLightsTabFillsAgain() {
        startConnected();
        device.setSilent(true);
        // The rename happens while the device is silent, so "Patio" can appear on screen only from
        // zones read after reconnecting.
        device.zones().get(4).name = "Patio";
        // This click sends a command that goes unanswered. The link must drop and a scan must
        // begin within 10 s of the click.
        home.findViewById(R.id.activity_home_tab_on).performClick();
        long sent = System.currentTimeMillis();
        waitFor("link dropped and a new scan", this::connecting);
        assertTrue(System.currentTimeMillis() - sent < 10000);
        device.setSilent(false);
        waitFor("lights tab filled again", () -> !connecting() && texts(home).contains("Patio"));
        // Two zone-table queries are expected: one from the first connect and one after the drop.
        assertEquals(2, device.frames(0x79).size());
    }

    @Test
    public void job3WifiGoingShowsCheckNetworkAndComingBackConnects() {
        startConnected();
        // Turns WiFi off and sends the connectivity broadcast, so the app's receiver sees the
        // change.
        setWifiAndBroadcast(false);
        waitFor("check network", this::checkNetworkShown);
        device.zones().get(4).name = "Patio";
        setWifiAndBroadcast(true);
        waitFor("connected again", () -> !checkNetworkShown() && !connecting() && texts(home).contains("Patio"));
    }

    @Test
    public void job4BackInFrontWithChangedZonesReconnectsAndShowsThem() throws Exception {
        startConnected();
        // Sends the app to the background; the zone change below happens while it is stopped.
        controller.pause().stop();
        // another phone removes zone 5 (Studio) meanwhile: 0x39 with the zone table of zones 1..4
        byte[] f = new byte[20 + 16];
        System.arraycopy(new byte[]{0x55, (byte) 0xAA, 0x5A, (byte) 0xA5, 0x7E}, 0, f, 0, 5);
        f[13] = 1;
        f[15] = 0x39;
        // Byte 16 is the data length, as SkyDanceCmdBuilderTest checks, and it matches the 16 data
        // bytes between the header and the last byte.
        f[16] = 16;
        // Bytes 18 to 21 get 0x81 to 0x84, one entry for each of zones 1 to 4. The remaining data
        // bytes stay zero, so zone 5 is left out.
        for (int i = 0; i < 4; i++) {
            f[18 + i] = (byte) (0x81 + i);
        }
        f[f.length - 1] = 0x7E;
        // The frame goes straight to the device's TCP port as another phone's would. Reading the
        // answer ensures the change is in place before the app resumes.
        try (Socket s = new Socket("127.0.0.1", 8899)) {
            OutputStream out = s.getOutputStream();
            out.write(f);
            s.getInputStream().read(new byte[64]);
        }
        controller.restart().resume();
        waitFor("new zones", () -> !connecting() && !texts(home).contains("Studio") && texts(home).contains("Garden"));
        // Three zone-table queries are expected: the first connect, the check on resume, and the
        // reconnect that the changed zones caused.
        assertEquals(3, device.frames(0x79).size()); // connect, check, reconnect
    }

    @Test
    public void job4BackInFrontWithTheSameZonesKeepsTheLink() {
        startConnected();
        controller.pause().stop();
        controller.restart().resume();
        waitFor("zone check", () -> device.frames(0x79).size() == 2);
        settle(1000);
        assertFalse(connecting());
        assertEquals(2, device.frames(0x79).size()); // connect, check: no reconnect
        // The five 0x78 queries all come from the first connect, one per zone; with unchanged
        // zones the resume sends no more.
        assertEquals(5, device.frames(0x78).size());
    }

    @Test
    public void job4BackInFrontAfterALostLinkConnectsAndTheFirstZoneTapArrives() throws Exception {
        startConnected();
        // With the device stopped, the tab click goes unanswered, and the app shows connecting and
        // then check network.
        device.stop();
        home.findViewById(R.id.activity_home_tab_on).performClick();
        waitFor("connecting", this::connecting);
        waitFor("check network", this::checkNetworkShown);
        // The device is back before the dialog's left button is pressed and before the app goes to
        // the background.
        device.start();
        DialogFragment ok = (DialogFragment) home.getFragmentManager().findFragmentByTag("ConnectionManager");
        ok.getView().findViewById(R.id.dialog_left_right_left).performClick();
        int queries = device.frames(0x79).size();
        controller.pause().stop();
        controller.restart().resume();
        // The count taken before the stop is the baseline; resuming must query the controller
        // again.
        waitFor("controller queried again", () -> device.frames(0x79).size() > queries);
        settle(1000);
        waitFor("lights tab filled", () -> !connecting() && zonesShown(device));
        quiet();
        // The first tap after reconnecting must reach the device: the Kitchen card's on button
        // must switch zone 3 off.
        card("Kitchen").findViewById(R.id.recycler_lights_on).performClick();
        waitFor("zone 3 switched off", () -> !device.isOn(3));
    }

    @Test
    public void job5SavedControllerIsChosenAmongTwo() throws Exception {
        startConnected();
        // The connected controller's MAC was saved, and the rest of this test relies on it.
        assertEquals(device.mac, ApplicationUtil.readMac());
        // the saved controller now answers at 127.0.0.2, and another one at 127.0.0.1
        device.stop();
        settle(500); // the closed port is free once the stand-in's receive thread has left
        second = new ControllerStandIn("127.0.0.2", device.mac, 48898, 8899).start();
        device = new ControllerStandIn("127.0.0.1", "ACCF23000009", 48898, 8899);
        device.peer = second;
        device.start();
        second.zones().get(4).name = "Patio";
        setWifiAndBroadcast(false);
        waitFor("check network", this::checkNetworkShown);
        setWifiAndBroadcast(true);
        waitFor("connected again", () -> !connecting() && texts(home).contains("Patio"));
        // The app queried only the controller with the saved MAC. The one at the first address got
        // no zone-table query.
        assertTrue(device.frames(0x79).isEmpty());
        assertEquals(1, second.frames(0x79).size());
    }

    @After
    public void stopSecond() {
        if (second != null) {
            second.stop();
        }
    }

    private void setWifiAndBroadcast(boolean on) {
        // Changing the WiFi state alone is not enough; the broadcast is what delivers the change
        // to the app.
        setWifi(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean checkNetworkShown() {
        DialogFragment f = (DialogFragment) home.getFragmentManager().findFragmentByTag("ConnectionManager");
        // A missing fragment, a missing dialog or a hidden dialog all count as not shown.
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            return false;
        }
        ArrayList<View> found = new ArrayList<>();
        // Matching on the check_network text means the same fragment showing another message does
        // not count.
        f.getView().findViewsWithText(found, home.getString(R.string.check_network), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private boolean connecting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any showing progress dialog counts as connecting.
            if (d instanceof CustomProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
