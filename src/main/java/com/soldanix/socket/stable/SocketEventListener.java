/*
 * Combines all four callback interfaces, so one object can take every socket and network event.
 */
package com.soldanix.socket.stable;

public interface SocketEventListener extends LxSocket.OnSocketReceiveEventListener, LxSocket.OnSocketSendFailEventListener, LxSocket.OnSocketConnectEventListener, NetStateReceiver.OnNetStateChangedListener {
}
