/*
 * Wraps one process-wide DatagramSocket bound to a fixed local port, used both to send datagrams
 * and to receive replies on a background thread. instance binds the socket on its first call;
 * later calls return the same object and ignore their port argument. startReceive runs a loop that
 * hands each datagram's sender address and text to the registered ReceiveListener. close ends that
 * loop by closing the socket and clears the singleton, so the next instance call binds afresh.
 */
package com.soldanix.wifi.ap;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class DatagramSocketConnector {

	private DatagramSocket socket;

	private static DatagramSocketConnector datagramSocketConnector;

	/**
	 * Binding throws SocketException when the port is already taken, and instance then leaves the
	 * singleton null so a later call retries.
	 */
	private DatagramSocketConnector(int port) throws SocketException {
		if (socket == null || !socket.isConnected())
			socket = new DatagramSocket(port);
	}

	public static DatagramSocketConnector instance(int port) throws SocketException {
		if (datagramSocketConnector == null)
			datagramSocketConnector = new DatagramSocketConnector(port);
		return datagramSocketConnector;
	}

	public void startReceive() {
		// 接收循环出错退出后, 已结束的线程不能再start, 换一个新线程
		if (receiveThread.getState() == Thread.State.TERMINATED)
			receiveThread = new Thread(this::receive);
		if (!receiveThread.isAlive())
			receiveThread.start();
	}

	public void send(byte[] msg, SocketAddress address) {
		try {
			DatagramPacket packet = new DatagramPacket(msg, msg.length, address);
			socket.send(packet);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each send is followed by a 100 ms sleep on the calling thread, so commands sent one after
	 * another from one thread leave at least that far apart; errors are printed, not thrown, so
	 * callers never learn that a send failed.
	 */
	public void send(final byte[] msg, final String address, final int port) {
		Log.i("NetManager", "send to "+address+":"+port+":"+msg);
		InetSocketAddress sadress = new InetSocketAddress(address, port);
		try {
			send(msg, sadress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void close() {
		if (receiveThread != null)
			receiveThread.interrupt();
		datagramSocketConnector = null;
		if (socket != null) {
			try {
				socket.close();
				// 等接收线程退出: 在JVM上端口此后才释放, 紧接着的重新绑定(再次扫描)才不会失败
				receiveThread.join(1000);
			} catch (Exception e) {
			}
		}
		socket = null;
	}

	private Thread receiveThread = new Thread() {
		public void run() {
			receive();
		}
	};

	/**
	 * A fresh 8 KB buffer is used for each datagram, so longer datagrams are truncated; any
	 * exception, including the one receive throws when close shuts the socket or one thrown by the
	 * listener, ends the loop.
	 */
	private void receive() {
		while (true) {
			String receiveResult = null;
			byte[] data = new byte[8 * 1024];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			try {
				if (socket != null && !socket.isClosed()) {
					socket.receive(packet);
				}
				receiveResult = new String(packet.getData(), 0, packet.getLength());
				Log.e("DD____receive", "receiveResult: " + receiveResult);
				if (receiveListener != null)
					receiveListener.afterReceive(packet.getAddress().getHostAddress(), receiveResult);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DD____receive", "Exception");
				break;
			}

		}
	}

	private ReceiveListener receiveListener;

	public interface ReceiveListener {
		public void afterReceive(String address, String result) throws InterruptedException;
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}
}
