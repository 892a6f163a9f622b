package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.soldanix.relay.view.dialog.DialogFragmentEditWiFi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J27 with the phone on the controller's own WiFi (the direct-device address is the stand-in's). */
@RunWith(RobolectricTestRunner.class)
public class SettingsDirectTest extends AppTestSupport {

    @BeforeClass
    public static void directAddress() {
        // read once when ConnectionManager's class loads; this class runs in its own JVM
        System.setProperty("wifirelay.direct.address", "127.0.0.1");
    }

    @Test
    public void changeControllerWifiSendsTheNewNameAndOpenKey() {
        try {
            startConnected();
        } catch (AssertionError slowStart) { // as SettingsJobsTest.connect: a slow first start, the phone rejoins the WiFi
            setWifi(false);
            // A connectivity broadcast follows each WiFi change, so the app's receivers see the
            // phone drop off and rejoin the network.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle(500);
            setWifi(true);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Success is judged by "Hall" appearing among the home screen's texts.
            waitFor("connected after rejoining", () -> texts(home).contains("Hall"));
        }
        home.findViewById(R.id.activity_home_tab_setting).performClick();
        settle(100);
        home.findViewById(R.id.fragment_setting_change_wifi).performClick();
        settle(100);
        FragmentManager fm = home.getFragmentManager();
        // The edit dialog is found under the Settings fragment's tag.
        DialogFragmentEditWiFi dialog = (DialogFragmentEditWiFi) fm.findFragmentByTag("SettingFragment");
        EditText ssid = (EditText) dialog.getView().findViewById(R.id.dialog_edit_wifi_ssid);
        // The SSID field opens filled with the controller's current network name.
        assertEquals("LightCtl_0001", ssid.getText().toString());

        ssid.setText("");
        dialog.getView().findViewById(R.id.dialog_left_right_left).performClick();
        settle(300);
        assertEquals(home.getString(R.string.user_ssid_length), ShadowToast.getTextOfLatestToast());
        // No AT+WAP in the whole log shows the empty SSID was stopped before anything was sent.
        assertFalse(device.log().toString().contains("AT+WAP="));

        ssid.setText("MyLights");
        ((EditText) dialog.getView().findViewById(R.id.dialog_edit_wifi_password)).setText("");
        dialog.getView().findViewById(R.id.dialog_left_right_left).performClick();
        waitFor("AT+Z", () -> device.log().contains("UDP AT+Z"));
        List<String> log = device.log();
        // If the first command is missing, indexOf gives -1; Math.max turns that into 0, so
        // subList(0, 4) does not throw and the equals fails showing the log's first four lines.
        int at = log.indexOf("UDP AT+WAP=11BGN,MyLights,AUTO");
        assertEquals(Arrays.asList("UDP AT+WAP=11BGN,MyLights,AUTO", "UDP AT+WAKEY=OPEN,NONE", "UDP AT+WMODE=AP",
                "UDP AT+Z"), log.subList(Math.max(at, 0), Math.max(at, 0) + 4));
        waitFor("toast", () -> home.getString(R.string.set_ssid_and_password).equals(ShadowToast.getTextOfLatestToast()));
    }
}
