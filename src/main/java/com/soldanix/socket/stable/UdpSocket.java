/*
 * Datagram socket with a default destination recorded by connect. connect binds the local socket,
 * starts a receive thread and reports the outcome. The thread hands each datagram to the receive
 * listener with the sender's address and port until close sets isReleased. Sends can go to any
 * host and port, or to the saved default.
 */
package com.soldanix.socket.stable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSocket extends LxSocket {

    private DatagramSocket socket;
    /**
     * Volatile because the receive thread reads it while another thread's close sets it.
     */
    private volatile boolean isReleased = false;

    private int srcPort = 0;
    private String address;
    private int desPort;

    public UdpSocket() {
    }

    public UdpSocket(int srcPort) {
        this.srcPort = srcPort;
    }

    @Override
    public void connect(String ip, int port) {
        if (socket == null) {
            try {
                address = ip;
                desPort = port;
                // The socket binds the same port number it will send to, replacing any port given
                // to the constructor.
                this.srcPort = port;
                socket = new DatagramSocket(this.srcPort);
                isReleased = false;
                // Each successful connect starts its own receive thread.
                new Thread(receiveRunnable).start();
                notifyUserOnConnect(true);
            } catch (SocketException e) {
                e.printStackTrace();
                notifyUserOnConnect(false);
            }
        } else {
            // A second connect while a socket is open reports failure.
            notifyUserOnConnect(false);
        }
    }

    @Override
    public void send(byte[] data, String host, int port) {
        try {
            // Any failure here, including name lookup or a null socket, is reported as
            // SOCKET_NOT_CONNECTED.
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
            notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, data);
        }
    }

    @Override
    public void send(byte[] data) {
        // Uses the address and port saved by the last connect.
        send(data, address, desPort);
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        isReleased = true;
        notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
    }

    @Override
    public boolean isConnected() {
        if (socket == null) return false;
        // The datagram socket is never connected to one peer (it sends to any address), so an
        // open socket counts as connected.
        return !socket.isClosed();
    }

    private Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            // One buffer serves every packet, so the listener's array holds valid data only for
            // getLength bytes and only until the next receive overwrites it.
            byte buff[] = new byte[BUFFER_SIZE];
            while (!isReleased) {
                DatagramPacket packet = new DatagramPacket(buff,buff.length);
                try {
                    // Blocks until a datagram arrives; once close shuts the socket, the call
                    // throws, the exception is logged and the loop checks isReleased.
                    socket.receive(packet);
                    onSocketReceiveEventListener.onReceive(packet.getData(),packet.getLength(),packet.getAddress().getHostAddress(),packet.getPort());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
