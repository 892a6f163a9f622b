package com.soldanix.socket.stable;

/**
 * 封装Socket连接及通信
 * <p>
 */
abstract public class LxSocket {
	/**
	 * 发送失败原因
	 * 
	 */
	public enum SendFailReason {
		SOCKET_CLOSED, // Socket没打开，没有有效连接
		SOCKET_NOT_CONNECTED, // Socket仍没建立连接
		UNKNOW_ERROR, // 未知错误
	}

	/**
	 * 断开连接原因
	 * 
	 */
	public enum DisconnectReason {
		DISCONNECT_BY_PEER, // 断开连接的请求由外部触发，即对端设备请求断开连接
		DISCONNECT_PY_USER, // 断开连接的请求由User触发，即本方设备请求断开
		UNKNOW_ERROR, // 未知断开连接原因
	}

	/**
	 * 连接建立及断开的事件侦听机制
	 * <p>
	 * 在Socket连接后不同阶段的事件的触发，以通知的方式与用户程序交互
	 * 
	 * 
	 */
	public interface OnSocketConnectEventListener {

		/**
		 * 建立连接事件
		 * 
		 * @param isSuccess
		 *            建立连接是否成功
		 */
		void onConnect(boolean isSuccess);

		/**
		 * 连接断开事件
		 * 
		 * @param reason
		 *            断开连接原因
		 */
		void onDisconnect(DisconnectReason reason);
	}

	/**
	 * 发送数据失败的事件侦听机制
	 * <p>
	 * 
	 * @see LxSocket.SendFailReason
	 */
	public interface OnSocketSendFailEventListener {

		/**
		 * 发送数据失败
		 * 
		 * @param reason
		 *            发送数据失败的原因
		 * @param sentData
		 *            发送的数据内容
		 */
		void onSendFail(SendFailReason reason, byte[] sentData);
	}

	/**
	 * 接收数据的事件侦听机制
	 * 
	 */
	public interface OnSocketReceiveEventListener {
		/**
		 * 接收到数据
		 * 
		 * @param receiveData
		 *            接收到的数据内容
		 * @param size
		 *            length of valid data in receiveData
		 * @return 消耗掉的字节数
		 */
		public int onReceive(byte[] receiveData, int size, String fromIP, int fromPort);
	}

	/**
	 * 请求连接远程主机
	 * 
	 * @param ip
	 *            远程主机的IP地址
	 * @param port
	 *            远程主机的port
	 */
	public abstract void connect(String ip, int port);

	/**
	 * 判断是否有已建立的Socket连接
	 */
	public abstract boolean isConnected();

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            需要发送的数据
	 */
	public abstract void send(byte[] data);

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            需要发送的数据
	 * @param toIP
	 *            目的主机IP地址
	 * @param toPort
	 *            目的主机端口
	 */
	public abstract void send(byte[] data, String toIP, int toPort);

	/**
	 * 关闭Socket连接
	 */
	public abstract void close();

	/**
	 * 连接建立及断开的事件侦听机制
	 */
	protected OnSocketConnectEventListener onSocketConnectEventListener;
	/**
	 * 发送数据失败的事件侦听机制
	 * 
	 * @see LxSocket.SendFailReason
	 */
	protected OnSocketSendFailEventListener onSocketSendFailEventListener;
	/**
	 * 接收数据的事件侦听机制
	 */
	protected OnSocketReceiveEventListener onSocketReceiveEventListener;

	/**
	 * A listener set to null silences that event kind; the notify helpers check for null.
	 */
	public void setOnSocketConnectEventListener(OnSocketConnectEventListener eventListener) {
		onSocketConnectEventListener = eventListener;
	}

	public void setOnSocketSendFailEventListener(OnSocketSendFailEventListener eventListener) {
		onSocketSendFailEventListener = eventListener;
	}

	public void setOnSocketReceiveEventListener(OnSocketReceiveEventListener socketReceiveEventListener) {
		this.onSocketReceiveEventListener = socketReceiveEventListener;
	}

	protected void notifyUserOnConnect(boolean isSuccess) {
		if (onSocketConnectEventListener != null) {
			onSocketConnectEventListener.onConnect(isSuccess);
		}
	}

	protected void notifyUserOnDisconect(DisconnectReason reason) {
		if (onSocketConnectEventListener != null) {
			onSocketConnectEventListener.onDisconnect(reason);
		}
	}

	protected void notifyUserOnSendFail(SendFailReason reason, byte[] sentData) {
		if (onSocketSendFailEventListener != null) {
			onSocketSendFailEventListener.onSendFail(reason, sentData);
		}
	}

	/**
	 * Without a receive listener, all size bytes are reported as consumed.
	 */
	protected int notifyUserOnreceive(byte[] receiveData, int size, String fromIP, int fromPort) {
		if (onSocketReceiveEventListener != null) {
			return onSocketReceiveEventListener.onReceive(receiveData, size, fromIP, fromPort);
		}
		return size;
	}

	/**
	 * 10240 bytes.
	 */
	protected final static int BUFFER_SIZE = 1024 * 10;
}
