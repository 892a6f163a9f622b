/*
 * Abstract base for a socket front end that owns one LxSocket and makes itself that socket's
 * connect, send-fail and receive listener, so a subclass sees every socket event through its own
 * implementations of those callbacks. It also stores user-set listeners of the same kinds for
 * subclasses to use, since nothing in this class calls them. Optionally it watches connectivity
 * broadcasts through a NetStateReceiver, with itself as the state listener. Call initSocket before
 * the socket is used, and pair startMonitorNetState with stopMonitorNetState.
 */
package com.soldanix.socket.stable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class LxSocketCenter implements LxSocket.OnSocketConnectEventListener, LxSocket.OnSocketSendFailEventListener, LxSocket.OnSocketReceiveEventListener, NetStateReceiver.OnNetStateChangedListener {
    protected Context context;
    /**
     * Null until initSocket runs.
     */
    protected LxSocket socket;

    protected LxSocket.OnSocketConnectEventListener onSocketConnectEventListener;
    protected LxSocket.OnSocketSendFailEventListener onSocketSendFailEventListener;
    protected LxSocket.OnSocketReceiveEventListener onSocketReceiveEventListener;
    protected NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener;
    /**
     * Non-null exactly while a receiver is registered, which stops double registration and a
     * second unregister.
     */
    private BroadcastReceiver netStateReceiver;

    public LxSocketCenter(Context context) {
        this.context = context;
    }

    public void setOnSocketConnectEventListener(LxSocket.OnSocketConnectEventListener onSocketConnectEventListener) {
        this.onSocketConnectEventListener = onSocketConnectEventListener;
    }

    public void setOnSocketSendFailEventListener(LxSocket.OnSocketSendFailEventListener onSocketSendFailEventListener) {
        this.onSocketSendFailEventListener = onSocketSendFailEventListener;
    }

    public void setOnSocketReceiveEventListener(LxSocket.OnSocketReceiveEventListener onSocketReceiveEventListener) {
        this.onSocketReceiveEventListener = onSocketReceiveEventListener;
    }

    public void setOnNetStateChangedListener(NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener) {
        this.onNetStateChangedListener = onNetStateChangedListener;
    }

    /**
     * Call before connecting so the subclass does not miss the first connect event.
     */
    protected void initSocket(LxSocket lxSocket) {
        socket = lxSocket;
        socket.setOnSocketConnectEventListener(this);
        socket.setOnSocketSendFailEventListener(this);
        socket.setOnSocketReceiveEventListener(this);
    }

    public abstract void connect(String host, int port);

    public abstract void close();

    public abstract void send(byte[] data);

    /**
     * Static, so it can be checked before any center exists.
     */
    public static boolean isWifiConnected(Context context) {
        return NetUtil.isWifiConnected(context);
    }

    /**
     * A call while already monitoring registers nothing and returns true.
     */
    protected boolean startMonitorNetState() {
        if (netStateReceiver != null) return true;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver records the current Wi-Fi and mobile state when it is built, so only later
        // changes reach this center's callbacks.
        netStateReceiver = new NetStateReceiver(context, this);
        // A null result only means there is no sticky broadcast yet: the receiver is registered
        // all the same, so the field keeps it for stopMonitorNetState.
        if (context.registerReceiver(netStateReceiver, filter) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when not monitoring; clearing the field lets a later startMonitorNetState
     * register again.
     */
    protected void stopMonitorNetState() {
        if (netStateReceiver != null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
    }

}
