/*
 * Checks picking one of three controllers when the chosen one has stopped answering: the tap must
 * return within three seconds, and ApplicationUtil.controllersList must then hold that controller
 * alone. The three controllers are chained through their peer fields, started after the first
 * connection, and the two extra ones are stopped in finally even when an assertion fails.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J29 with three controllers on the network (one app session, as in SettingsJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsControllersTest extends AppTestSupport {

    /** The chosen controller does not answer at once: the tap returns while it connects, and it alone is kept. */
    @Test
    public void choosingOneOfThreeKeepsOnlyItAndLeavesTheScreenFreeWhileItConnects() throws Exception {
        ControllerStandIn second = new ControllerStandIn("127.0.0.2", "ACCF23000002", 48898, 8899);
        ControllerStandIn third = new ControllerStandIn("127.0.0.3", "ACCF23000003", 48898, 8899);
        try {
            startConnected();
            // Links device to second and second to third, so all three show up in the controller
            // list.
            device.peer = second.start();
            second.peer = third.start();
            home.findViewById(R.id.activity_home_tab_setting).performClick();
            settle(100);
            home.findViewById(R.id.fragment_setting_select_controller).performClick();
            RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_recycler);
            waitFor("three controllers listed", () -> {
                // The main looper is idled on each poll; without it the delayed fill of the list
                // would never run.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list is filled 100 ms after the scan
                return list.getChildCount() == 3;
            });
            // The row is found by position in controllersList, so the list and the rows are taken
            // to share one order; if no entry had this address, get would throw.
            int row = 0;
            while (!"127.0.0.3".equals(ApplicationUtil.controllersList.get(row).getIp())) {
                row++;
            }
            // Stopped before the tap, so the connect cannot finish at once and the timing below
            // measures a tap that returns while the connect is still going.
            third.stop();
            long start = System.currentTimeMillis();
            list.getChildAt(row).performClick();
            long took = System.currentTimeMillis() - start;
            assertTrue("the tap held the screen for " + took + " ms", took < 3000);
            assertEquals(1, ApplicationUtil.controllersList.size());
            assertEquals("127.0.0.3", ApplicationUtil.controllersList.get(0).getIp());
        } finally {
            second.stop();
            third.stop();
        }
    }
}
