/*
 * Keeps one TCP socket per destination IP and routes each socket's callbacks to the listener given
 * when it was connected. connect wraps that listener, attaches the wrapper to a new TcpSocket
 * through initSocket, and records the socket in both maps, dropping any earlier socket for the
 * same IP. send picks the socket by the message's IP, and close closes every socket in
 * socketIpMap. Once startMonitorNetState has run, Wi-Fi and mobile-network changes go to every
 * wrapper in socketEventMap until stopMonitorNetState unregisters the receiver.
 */
package com.soldanix.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.NetStateReceiver;
import com.soldanix.socket.stable.NetUtil;
import com.soldanix.socket.stable.SocketEventListener;
import com.soldanix.socket.stable.TcpSocket;

import java.util.HashMap;

public class LxMutilSocketCenter {
	/**
	 * Carries one outgoing payload: send uses toIp to pick the socket and passes data to it.
	 */
	public static class SocketMessage {
		public String toIp;
		public int toPort;
		public byte[] data;
	}

	protected Context context;
	/**
	 * Keyed by IP only, so a second connect to the same IP closes the earlier socket and replaces
	 * it in both maps.
	 */
	protected HashMap<String, LxSocket> socketIpMap = new HashMap<String, LxSocket>();
	/**
	 * Holds the wrapper listener of each current socket so that network-state changes can reach
	 * every connection; connect removes the entry of a replaced socket.
	 */
	protected HashMap<LxSocket, MySocketEventListener> socketEventMap = new HashMap<LxSocket, MySocketEventListener>();

	public LxMutilSocketCenter(Context context) {
		this.context = context;
	}

	/**
	 * Forwards each callback unchanged to the listener given to connect. initSocket attaches the
	 * wrapper only as the connect, send-fail and receive listener, so the network-state methods
	 * are reached only from the receiver set up in startMonitorNetState.
	 */
	private class MySocketEventListener implements SocketEventListener {
		SocketEventListener socketEventListener;

		public MySocketEventListener(String ip, int port,
				SocketEventListener socketEventListener) {
			super();
			this.socketEventListener = socketEventListener;
		}

		@Override
		public int onReceive(byte[] receiveData, int size, String fromIp, int fromPort) {
			return this.socketEventListener.onReceive(receiveData, size, fromIp, fromPort);
		}

		@Override
		public void onSendFail(LxSocket.SendFailReason reason, byte[] sentData) {
			this.socketEventListener.onSendFail(reason, sentData);
		}

		@Override
		public void onConnect(boolean isSuccess) {
			this.socketEventListener.onConnect(isSuccess);
		}

		@Override
		public void onDisconnect(LxSocket.DisconnectReason reason) {
			this.socketEventListener.onDisconnect(reason);
		}

		@Override
		public void onWifiStateChanged(boolean isWifiConnected) {
			this.socketEventListener.onWifiStateChanged(isWifiConnected);
		}

		@Override
		public void onMobileNetStateChanged(boolean isMobileNetConnected) {
			this.socketEventListener.onMobileNetStateChanged(isMobileNetConnected);
		}
	};

	/**
	 * Closes each socket but leaves both maps as they are.
	 */
	public void close() {
		for (LxSocket socket : socketIpMap.values()) {
			socket.close();
		}
	}

	public void connect(String ip, int port, SocketEventListener socketEventListener) {
		MySocketEventListener wrapperListener = new MySocketEventListener(ip, port, socketEventListener);
		LxSocket tcpSocket = initSocket(new TcpSocket(), wrapperListener);
		// put returns the socket previously stored for this IP, if there is one; that socket is
		// closed and its listener entry removed before the new entry is added.
		LxSocket oldSocket = socketIpMap.put(ip, tcpSocket);
		if (oldSocket != null) {
			oldSocket.close();
			socketEventMap.remove(oldSocket);
		}
		socketEventMap.put(tcpSocket, wrapperListener);
		tcpSocket.connect(ip, port);
	}

	public void send(SocketMessage message) {

		if (message == null) {
			return;
		}

		// Only toIp selects the socket. A null message, or an IP with no recorded socket, is
		// dropped without any callback.
		LxSocket socket = socketIpMap.get(message.toIp);
		if (socket != null) {
			socket.send(message.data);
		}

	}

	protected LxSocket initSocket(LxSocket socket, SocketEventListener socketEventListener) {
		socket.setOnSocketConnectEventListener(socketEventListener);
		socket.setOnSocketSendFailEventListener(socketEventListener);
		socket.setOnSocketReceiveEventListener(socketEventListener);
		return socket;
	}

	public static boolean isWifiConnected(Context context) {
		return NetUtil.isWifiConnected(context);
	}

	/**
	 * 开始监听网络状况
	 */
	protected boolean startMonitorNetState() {
		// A receiver that is already registered is kept and reported as success, so repeated calls
		// never register twice.
		if (netStateReceiver != null) {
			return true;
		}

		IntentFilter netStateFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		netStateReceiver = new NetStateReceiver(context, new NetStateReceiver.OnNetStateChangedListener() {
			@Override
			public void onWifiStateChanged(boolean isWifiConnected) {
				// Iterates socketEventMap, so each wrapper whose socket has not been replaced by a
				// later connect to the same IP is told.
				for (MySocketEventListener socketEventListener : socketEventMap.values()) {
					socketEventListener.onWifiStateChanged(isWifiConnected);
				}
			}

			@Override
			public void onMobileNetStateChanged(boolean isMobileNetConnected) {
				for (MySocketEventListener socketEventListener : socketEventMap.values()) {
					socketEventListener.onMobileNetStateChanged(isMobileNetConnected);
				}
			}
		});
		// registerReceiver returns the current sticky broadcast or null when there is none; a null
		// result is reported as false, but the receiver is registered and the field keeps it.
		Intent intent = context.registerReceiver(netStateReceiver, netStateFilter);
		if (intent == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 停止监听网络状况
	 */
	protected void stopMonitorNetState() {
		// Clearing the field lets a later startMonitorNetState register a fresh receiver; calling
		// this while not monitoring does nothing.
		if (netStateReceiver != null) {
			context.unregisterReceiver(netStateReceiver);
			netStateReceiver = null;
		}
	}

	/**
	 * Non-null from the registration in startMonitorNetState until stopMonitorNetState.
	 */
	private BroadcastReceiver netStateReceiver;
}
