/*
 * Checks TcpSocket, UdpSocket and LxSocketCenterImpl against a ServerSocket or a free UDP port on
 * loopback. One listener records connect results and disconnect reasons into a synchronized events
 * list. For TcpSocket, a receive listener also adds the received text to that list. Because
 * everything lands in one list in arrival order, each test can assert the exact sequence with a
 * single list comparison. waitForEvents polls the list, since the callbacks can come from threads
 * other than the test's.
 */
package com.soldanix.socket.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.soldanix.socket.LxSocketCenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The sockets and the socket center against a plain server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketTest {

    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    private final LxSocket.OnSocketConnectEventListener connectListener = new LxSocket.OnSocketConnectEventListener() {
        @Override
        public void onConnect(boolean isSuccess) {
            events.add(isSuccess);
        }

        @Override
        public void onDisconnect(LxSocket.DisconnectReason reason) {
            events.add(reason);
        }
    };

    @Test
    public void tcpSocketReadsAgainAfterCloseAndReportsThePeerClosing() throws Exception {
        // Port 0 lets the system choose a free port. The backlog of 5 lets a connect complete
        // before accept is called.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            TcpSocket socket = new TcpSocket();
            socket.setOnSocketConnectEventListener(connectListener);
            socket.setOnSocketReceiveEventListener((data, size, ip, port) -> {
                events.add(new String(data, 0, size, StandardCharsets.US_ASCII));
                return 0;
            });
            socket.connect("127.0.0.1", server.getLocalPort());
            Socket first = server.accept();
            // The client closes first, which gives DISCONNECT_PY_USER as the second event. Closing
            // the accepted side afterwards must not add a peer-closed event for this connection.
            socket.close();
            first.close();
            // This gives the first connection's reading time to end before the same TcpSocket
            // object connects again.
            Thread.sleep(100);

            socket.connect("127.0.0.1", server.getLocalPort());
            Socket peer = server.accept();
            OutputStream out = peer.getOutputStream();
            out.write("hi".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // Four events are expected: connect, user close, reconnect, then "hi". Receiving "hi"
            // shows the socket reads again after its earlier close.
            waitForEvents(4);
            peer.close();
            // Closing the server's end makes the client see the stream end, which it reports as
            // DISCONNECT_BY_PEER, the fifth event.
            waitForEvents(5);
            assertEquals(Arrays.asList(true, LxSocket.DisconnectReason.DISCONNECT_PY_USER, true, "hi",
                    LxSocket.DisconnectReason.DISCONNECT_BY_PEER), events);
            socket.close();
        }
    }

    @Test
    public void udpSocketCountsAsConnectedWhileOpen() throws Exception {
        int port;
        // The probe socket is opened and closed only to learn a free port. Nothing listens there,
        // and a UDP connect needs no listener.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        UdpSocket socket = new UdpSocket();
        socket.connect("127.0.0.1", port);
        // UDP has no handshake, so connected here means only that the socket is open, and it turns
        // false once closed.
        assertTrue(socket.isConnected());
        socket.close();
        assertFalse(socket.isConnected());
    }

    @Test
    public void socketCenterConnectsAgainAfterCloseAndLeavesNoReceiverBehind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            LxSocketCenterImpl center = new LxSocketCenterImpl(app);
            center.setOnSocketConnectEventListener(connectListener);
            center.connect("127.0.0.1", server.getLocalPort());
            // The center reports its connect result through the listener, so the test waits for
            // that event before accepting.
            waitForEvents(1);
            Socket first = server.accept();
            center.close();
            first.close();
            Thread.sleep(100);
            center.connect("127.0.0.1", server.getLocalPort());
            waitForEvents(2);
            // Only two connect results appear: in this run the center's own close added no
            // disconnect event, unlike TcpSocket's DISCONNECT_PY_USER.
            assertEquals(Arrays.asList(true, true), events);
            center.close();

            // Once monitoring stops, no receiver for the connectivity-change broadcast may remain
            // registered on the application.
            center.stopMonitorNetState();
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());
        }
    }

    private void waitForEvents(int count) throws InterruptedException {
        // The wait gives up after 5 s without failing; the assertion that follows reports any
        // shortfall.
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
