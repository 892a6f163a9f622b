/*
 * TCP client built on java.net.Socket. connect opens the socket, starts a receive thread and
 * reports success or failure. The thread reads into one buffer and passes the filled length to
 * notifyUserOnreceive, whose result sets where the next read writes. send writes a whole array to
 * the single peer. close sets isReleased before closing, so the receive thread ends without
 * reporting a peer disconnect, and only the user disconnect is announced.
 */
package com.soldanix.socket.stable;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class TcpSocket extends LxSocket {

    private static final String TAG = "TcpSocket";
    private Socket socket = null;
    /**
     * Recorded on each connect and passed with every received chunk.
     */
    int port;
    String server;

    /**
     * Volatile because caller threads write it and the receive thread reads it in its loop
     * condition.
     */
    private volatile boolean isReleased = false;

    /**
     * A Thread cannot be restarted, so each connect after the last one finished starts a new
     * receive thread.
     */
    private Thread receiveThread;

    private Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            byte buff[] = new byte[BUFFER_SIZE];
            int offset = 0;
            // The loop ends when the socket is dropped or its input is shut down, or when close
            // has run.
            while (socket != null && socket.isConnected() && !socket.isInputShutdown() && !isReleased) {
                try {
                    int recvCount = socket.getInputStream().read(buff, offset, buff.length- offset);
                    if (recvCount > 0) {
                        offset += recvCount;
                        // The returned value is the next write position and also limits the room
                        // for the next read (buff.length - offset). For example, with 3 bytes kept
                        // and 10 received, 13 is passed in, and a return of 0 lets the next read
                        // use the whole buffer.
                        offset = notifyUserOnreceive(buff, offset, server, port);
                    } else if (recvCount < 0) {
                        // End of stream: the peer closed the connection.
                        break;
                    } else {
                        Thread.sleep(10);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // A disconnect is reported as peer-caused only when close did not start it.
            if (!isReleased) {
                notifyUserOnDisconect(DisconnectReason.DISCONNECT_BY_PEER);
            }
        }
    };

    @Override
    public void send(byte[] data, String host, int port) {
        // do nothing
    }

    @Override
    public void connect(String ip, int port) {
        this.server = ip;
        this.port = port;
        // While a socket exists, the call opens nothing and reports nothing, though server and
        // port are still overwritten.
        if (socket == null) {
            try {
                // The constructor blocks until connected or failed, and Android rejects network
                // calls on the main thread, so connect must run on another thread.
                socket = new Socket(ip, port);
                // Cleared after a previous close so the new receive loop can run.
                isReleased = false;
                startReceiveThread();
                notifyUserOnConnect(true);
            } catch (Exception e) {
                e.printStackTrace();
                notifyUserOnConnect(false);
            }
        }
    }

    @Override
    public void close() {
        // Errors while closing are only logged; the socket is dropped and the disconnect still
        // reported. Set before closing so the receive thread, woken by the close, does not report
        // a second, peer-caused disconnect.
        isReleased = true;
        if (socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                if (os != null) {
                    os.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
    }

    @Override
    public void send(byte[] data) {
        // With no socket, the failure is reported and nothing is written.
        if (socket == null) {
            notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, data);
            Log.w(TAG,"Send error: socket = null.");
            return;
        }
        if (socket.isClosed()) {
            notifyUserOnSendFail(SendFailReason.SOCKET_CLOSED, data);
        }
        try {
            socket.getOutputStream().write(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            notifyUserOnSendFail(SendFailReason.UNKNOW_ERROR, data);
        }
    }

    @Override
    public boolean isConnected() {
        if (socket == null) return false;
        return socket.isConnected();
    }

    /**
     * Returns -1 on an I/O error, the same value read gives at end of stream.
     */
    protected int recv(byte[] buff, int offset, int count) {
        try {
            return socket.getInputStream().read(buff, offset, count);
        } catch (IOException e) {
            return -1;
        }
    }

    private void startReceiveThread() {
        // A new thread is made only when none exists or the last one has finished.
        if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new Thread(receiveRunnable);
            receiveThread.start();
        }
    }
}
