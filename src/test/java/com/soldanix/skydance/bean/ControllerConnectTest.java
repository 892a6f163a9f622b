package com.soldanix.skydance.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldanix.bean.base.Device;
import com.soldanix.bean.base.Response;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.socketservice.ApplicationU;
import com.soldanix.socketservice.R;
import com.soldanix.standin.ControllerStandIn;
import com.soldanix.wifi.ap.CmdConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Connect at the controller level, joined as ConnectionManager joins these classes: discovery on
 * loopback, TCP to the address in the reply, zone table (0x79), then type and name per zone (0x78).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerConnectTest {

    static {
        // Loopback only: the settings are read once, when CmdConstant is first loaded.
        if (System.getProperty("wifirelay.discovery.address") == null) {
            // A static block runs when this class loads, before any test touches CmdConstant; a
            // value already given on the command line is kept.
            System.setProperty("wifirelay.discovery.address", "127.0.0.1");
            System.setProperty("wifirelay.device.port", "48898");
        }
    }

    private ControllerStandIn standIn;
    private SkyDanceController controller;

    @After
    public void tearDown() {
        if (controller != null) controller.release();
        if (ControllerListMgr.netDao != null) ControllerListMgr.netDao.releaseOldSocket();
        if (standIn != null) standIn.stop();
    }

    @Test
    public void discoversConnectsAndBuildsOneSubControllerPerZone() throws Exception {
        // This fails at once if CmdConstant was loaded before the properties above were set, for
        // example by an earlier test class in the same JVM.
        assertEquals("127.0.0.1", CmdConstant.UDP_ADDRESS);
        standIn = new ControllerStandIn(CmdConstant.UDP_PORT, 8899).start();
        // A zone without a name: its 14 name bytes are all zero, and the app names it "Zone 2".
        standIn.zones().get(2).name = "";
        new ApplicationU().init(RuntimeEnvironment.getApplication());

        final AtomicReference<List<SkyDanceController>> found = new AtomicReference<>();
        SkyDanceNetManager netManager = SkyDanceNetManager.instance(RuntimeEnvironment.getApplication());
        netManager.setisNotConn(true);
        netManager.startScan(new OnControllerChangedListener() {
            @Override
            public void onControllerListChanged(List<SkyDanceController> controllerList) {
                found.set(controllerList);
            }
        });
        waitFor(() -> found.get() != null);
        assertEquals(1, found.get().size());
        controller = found.get().get(0);
        assertEquals(standIn.mac, controller.getDeviceInfo().mac);
        assertEquals("127.0.0.1", controller.getIp());

        // ConnectionManager: reConnect until connected, then the zone table query; on its reply
        // link each zone to the parent and ask its type and name.
        final SkyDanceController main = controller;
        // Up to 50 tries 100 ms apart, about 5 s; if it is still not connected, the wait below
        // runs out instead.
        for (int i = 0; i < 50 && !main.isConnected(); i++) {
            main.reConnect(main.getIp());
            Thread.sleep(100);
        }
        main.addOnDeviceInfoChangedListener(new Device.OnDeviceInfoChangedListener() {
            @Override
            public void onDeviceInfoChanged(Device device, byte result) {
                if (result == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY && main.controllerNumberAndNameQueryIsSuccess) {
                    for (Device d : main.subDevices) {
                        SkyDanceController con = (SkyDanceController) d;
                        con.ParentDevice = main;
                        con.cmdBuilder.ParentCmdBuilder = main.cmdBuilder;
                        con.queryControllerTypeAndZome();
                    }
                }
            }

            @Override
            public void onAllCmdSendFinished() {
            }
        });
        main.queryControllerNumberAndName();

        final Map<Integer, ControllerStandIn.Zone> zones = standIn.zones();
        waitFor(() -> standIn.frames(0x78).size() >= zones.size() && named(main) == zones.size());
        assertEquals(zones.size(), main.subDevices.size());
        for (Device d : main.subDevices) {
            SkyDanceDeviceInfo info = ((SkyDanceController) d).getDeviceInfo();
            ControllerStandIn.Zone zone = zones.get(info.zoneId);
            String zoneName = RuntimeEnvironment.getApplication().getString(R.string.zone) + " " + info.zoneId;
            // An empty zone name is replaced by the app's own zone string, a space and the zone
            // id.
            assertEquals(zone.name.isEmpty() ? zoneName : zone.name, info.lampName);
            assertEquals(zone.type, info.deviceType[1] & 0xFF);
        }
        assertEquals(0xC0, main.getDeviceInfo().deviceType[0] & 0xFF);
        assertTrue(standIn.log().contains("79 z=1 []"));
    }

    @Test
    public void connectStartsTheSenderOnceAndASendAfterReleaseConnectsAndSendsAgain() throws Exception {
        standIn = new ControllerStandIn(CmdConstant.UDP_PORT, 8899).start();
        final SkyDanceController main = controller = new SkyDanceController();
        main.setIp("127.0.0.1");
        // As a scan that connects does: connect, whose success callback starts the sender too.
        main.connect("127.0.0.1", 8899);
        main.queryControllerNumberAndName();
        // Exactly one frame is expected; a second send before this check would leave the wait
        // running until it times out.
        waitFor(() -> standIn.frames(0x79).size() == 1);

        // Released (another controller chosen), then used again: the send reconnects and a new
        // sender thread sends the frame.
        main.release();
        waitFor(() -> !main.isConnected());
        Thread.sleep(200);
        main.queryControllerNumberAndName();
        // A second frame arrives although nothing here calls connect again, so the send itself
        // reconnected.
        waitFor(() -> standIn.frames(0x79).size() == 2);
    }

    /** Replies as the controller sends them: a query asked again replaces what the first answer left. */
    @Test
    public void repliesToARepeatedQueryReplaceTheEarlierOnes() {
        controller = new SkyDanceController();
        // current pattern status, a static colour on four channels (0x7F), twice
        reply(0x7F, 0, 0, 0, 0, 10, 20, 30, 40);
        reply(0x7F, 0, 0, 0, 0, 50, 60, 70, 80);
        // Four values, not eight: the second reply replaced the first rather than adding to it.
        assertEquals(Arrays.asList(50, 60, 70, 80), controller.controllerCurrentPatternStatus.channelLightnesses);

        // the 16 dynamic colour groups (0x5B), twice: the second answers are the data
        for (int round = 1; round <= 2; round++) {
            for (int slot = 1; slot <= 16; slot++) {
                // Byte 0 is the slot, 1 to 16; byte 1 is read back as R of the group's first
                // colour, so R shows which round was kept.
                int[] data = new int[25];
                data[0] = slot;
                data[1] = round;
                reply(0x5B, data);
            }
        }
        // Still 16 after two rounds, so a repeated slot replaces its group instead of adding one.
        assertEquals(16, controller.dynamicColorsData.size());
        assertEquals(2, controller.dynamicColorsData.get(0).get(0).R);

        // loop 1 with one item, static colour 1, style jump, direction 5 (top bits 101) (0x51)
        reply(0x51, 0x11, 1, 0xA1, 3, 4);
        // 0xA1 is 1010 0001 in binary; its top three bits 101 give direction 5. Loop 1 is read
        // back under the key "0".
        assertEquals(5, controller.loopData.get("0").get(0).getDirectionNum());
    }

    private void reply(int code, int... data) {
        SkyDanceCmd cmd = new SkyDanceCmd();
        // The reply code is the query code with the top bit set, 0x7F becoming 0xFF and 0x5B
        // becoming 0xDB.
        cmd.deviceType = new byte[]{(byte) 0xC0, 0x04, (byte) 0x80};
        cmd.cmdType = (byte) (code | 0x80);
        cmd.cmdData = new byte[data.length];
        // The cast keeps the low 8 bits, so values up to 0xFF such as 0xA1 pass through unchanged.
        for (int i = 0; i < data.length; i++) cmd.cmdData[i] = (byte) data[i];
        cmd.cmdLength = data.length;
        Response response = new Response();
        response.cmd = cmd;
        // The static is set to this same frame's hex before handling, so whatever reads it sees
        // the reply being handled.
        SkyDanceResponsedDataUtils.sendFrameData = ByteUtil2.bytesToHex(cmd.toByteArray());
        controller.handlerResponse(response);
    }

    private static int named(SkyDanceController main) {
        int n = 0;
        for (Device d : main.subDevices) {
            // A zone counts once its name reply has set lampName; null means that reply has not
            // been handled yet.
            if (((SkyDanceController) d).getDeviceInfo().lampName != null) n++;
        }
        return n;
    }

    /** Idles the paused main looper with short sleeps until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Asserting inside the loop makes a stuck condition fail the test with "timed out"
            // instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Without this idle, work that the replies post to the main thread would not run, and
            // the condition could only time out.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
