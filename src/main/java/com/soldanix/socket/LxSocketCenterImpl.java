/*
 * Drives one socket with queued, repeated sends. send adds each payload to msgList, and once a
 * connect succeeds a background loop sends every queued payload up to three times, more than 30 ms
 * apart, before dropping it. onConnect starts that loop and onDisconnect stops it. Loss of Wi-Fi
 * closes and clears the socket so that a new connect can go ahead. Network monitoring starts in
 * the constructor, and the current Wi-Fi state is read right after.
 */
package com.soldanix.socket;

import android.content.Context;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.LxSocketCenter;
import com.soldanix.socket.stable.NetUtil;
import com.soldanix.socket.stable.TcpSocket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LxSocketCenterImpl extends LxSocketCenter {

	private boolean isWifiConnected = false;

	public LxSocketCenterImpl(Context context) {
		super(context);
		startMonitorNetState();
		isWifiConnected = NetUtil.isWifiConnected(context);
	}

	/**
	 * 关闭socket
	 */
	@Override
	public void close() {
		if (socket != null) {
			if (socket.isConnected()) {
				socket.close();
			}
			// The field is cleared even when the socket is not connected, because connect refuses
			// to start while the field is non-null.
			socket = null;
		}
	}

	@Override
	public void connect(final String ip, final int port) {
		// 如果已存在一个socket实例，那么不能建立新的连接
		if (socket != null) {
			// The refusal is reported through onConnect(false), which does not start the send
			// loop.
			onConnect(false);
			return;
		}

		// The connect runs on its own thread so this call returns at once; run() reads the socket
		// field only when that thread runs.
		initSocket(new TcpSocket());
		(new Thread(new Runnable() {
			@Override
			public void run() {
				socket.connect(ip, port);
			}
		})).start();
	}

	@Override
	public void send(byte[] data) {
		if (!isWifiConnected) {
			onSendFail(LxSocket.SendFailReason.SOCKET_NOT_CONNECTED, data);
		}
		Msg msg = new Msg(data);
		// Adds happen under the lock on this, the same monitor the send loop holds while
		// iterating, so the list never changes mid-iteration.
		synchronized (this) {
			msgList.add(msg);
		}

	}

	private class Msg {
		/**
		 * Example: a message queued at time t goes out on the first pass, because lastSendTime is
		 * 0. It goes out again on the first pass after t+30 ms, and a third time 30 ms after that,
		 * when leftSendTimes reaches 0 and the message is removed. With the 10 ms sleep, each gap
		 * falls between about 31 and 40 ms.
		 */
		private final static int SEND_TIMES = 3;
		private final static int RESEND_WAIT = 30;
		byte[] data;
		int leftSendTimes;
		long lastSendTime;

		Msg(byte[] data) {
			this.data = data;
			leftSendTimes = SEND_TIMES;
			lastSendTime = 0;
		}
	}

	private List<Msg> msgList = new ArrayList<LxSocketCenterImpl.Msg>();

	/**
	 * Starts true so that the send loop does not run before the first successful connect.
	 */
	protected boolean isStopSendThread = true;
	/**
	 * A Thread object can be started only once; stopping only sets the flag and lets run() return,
	 * and the next start makes a new thread once the last one has finished.
	 */
	private Thread sendThread;

	private Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {

			while (!isStopSendThread) {
				long now = System.currentTimeMillis();
				synchronized (LxSocketCenterImpl.this) {
					for (Iterator<Msg> iterator = msgList.iterator(); iterator.hasNext();) {
						Msg msg = iterator.next();
						// A lastSendTime of 0 marks a message that has never been sent, so new
						// messages go out on the next pass without waiting.
						if (msg.lastSendTime == 0 || now - msg.lastSendTime > Msg.RESEND_WAIT) {
							socket.send(msg.data);
							--msg.leftSendTimes;
							if (msg.leftSendTimes == 0) {
								iterator.remove();
							} else {
								// The stamp is taken after the send rather than reusing now, so
								// the wait counts from when this copy went out.
								msg.lastSendTime = System.currentTimeMillis();
							}
						}
					}
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public static boolean isWifiConnected(Context context) {
		return NetUtil.isWifiConnected(context);
	}

	/**
	 * 建立连接事件
	 * 
	 * @param isSuccess
	 *            建立连接是否成功
	 */
	@Override
	public void onConnect(boolean isSuccess) {
		if (isSuccess) {
			startSendThread();
		}
		if (onSocketConnectEventListener != null) {
			onSocketConnectEventListener.onConnect(isSuccess);
		}
	}

	/**
	 * 连接断开事件
	 * 
	 * @param reason
	 *            断开连接原因
	 */
	@Override
	public void onDisconnect(LxSocket.DisconnectReason reason) {
		stopSendThread();
	}

	@Override
	public int onReceive(byte[] receiveData, int size, String fromIp, int fromPort) {
		// Reports all size bytes as consumed and does nothing else with them.
		return size;
	}

	/**
	 * 发送数据失败
	 * 
	 * @param reason
	 *            发送数据失败的原因
	 * @param sentData
	 *            发送的数据内容
	 */
	@Override
	public void onSendFail(LxSocket.SendFailReason reason, byte[] sentData) {
		if (onSocketSendFailEventListener != null) {
			onSocketSendFailEventListener.onSendFail(reason, sentData);
		}
	}

	/**
	 * 网络状态改变事件
	 * 
	 * @param isWifiConnected
	 *            WiFi网络是否正常连接
	 */
	@Override
	public void onWifiStateChanged(boolean isWifiConnected) {
		this.isWifiConnected = isWifiConnected;
		// Losing Wi-Fi closes and clears the socket, so a later connect can go ahead.
		if (!this.isWifiConnected) {
			close();
		}
		if (onNetStateChangedListener != null) {
			onNetStateChangedListener.onWifiStateChanged(isWifiConnected);
		}
	}

	@Override
	public void onMobileNetStateChanged(boolean isMobileNetConnected) {
		// do nothing...
	}

	private void startSendThread() {
		isStopSendThread = false;
		// If the previous thread is still alive, for example when a reconnect comes before its
		// loop has checked the flag, clearing the flag keeps that thread looping and no second
		// thread is made.
		if (sendThread == null || !sendThread.isAlive()) {
			sendThread = new Thread(sendRunnable);
			sendThread.start();
		}
	}

	private void stopSendThread() {
		isStopSendThread = true;
	}

}
