/*
 * Device talks to one controller over a TCP or UDP socket. Callers queue commands with send; one
 * background loop writes the head of the queue, then drops it or keeps it for further attempts
 * until a reply with the same frame number removes it. The receive callback cuts incoming bytes
 * into frames by header and length field, parses them with cmdBuilder, passes them to the
 * subclass's handlerResponse and sends the result to this device's and its sub-devices' listeners.
 * A device with ParentDevice set forwards send(cmd) there. release stops the loop, which then
 * empties the queue and closes the socket.
 */
package com.soldanix.bean.base;

import android.util.Log;

import com.soldanix.bean.EventMsgDis;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.socket.LxMutilSocketCenter;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.TcpSocket;
import com.soldanix.socket.stable.UdpSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public abstract class Device {
    private static final String TAG = "Device";
    /**
     * Replaced by initSocket and set to null when the sender loop exits after release; connect,
     * runnableConn and send(cmd) build a new one when it is null.
     */
    protected LxSocket socket;
    /**
     * Time of the last send attempt or received frame; the finished notice waits until 2000 ms
     * pass without either.
     */
    private long m_lastSocketActionTimestamp;
    /**
     * Port used by reConnect and runnableConn; connect(ip, port) overwrites it.
     */
    private int port = 8899;
    /**
     * 用于构建与解析命令帧
     */
    public CmdBuilder cmdBuilder;
    /**
     * Stamped on each CmdMsg queued by send(cmd) and reused by reconnects.
     */
    public String ip;
    private List<OnDeviceInfoChangedListener> onDeviceInfoChangedListenerList;

    /**
     * Each sub-device's listeners also get this device's receive results and finished notices.
     */
    public List<Device> subDevices = new ArrayList<Device>();
    public Device ParentDevice = null;
    /**
     * Starts true so no finished notice fires before the first activity; activity sets it false
     * and the notice sets it true again, giving one notice per idle period.
     */
    private boolean m_isNotifyCmdFinished = true;

    /**
     * When false, a frame whose number is still in the history is dropped before handlerResponse.
     */
    protected boolean isAllowMutilResponse = true;

    /**
     * Pending commands, head first, shared by send callers, the sender loop and the receive
     * callback.
     */
    private List<CmdMsg> msgList = new ArrayList<CmdMsg>();
    /**
     * Set by release and checked once per loop pass; onConnect clears it again.
     */
    private boolean isReleased = false;
    /**
     * Set on each loop pass and cleared only after teardown; onConnect uses it to avoid starting a
     * second loop.
     */
    private boolean isRuning = false;

    /**
     * Runs reconnect attempts one at a time, off the caller's thread.
     */
    private ExecutorService singleThreadPool;

    protected CmdContants cmdContants;

    /**
     * 创建设备
     * @param  cmdContants 不同设备间的差异化配置内容
     * */
    public Device(CmdContants cmdContants) {
        onDeviceInfoChangedListenerList = new ArrayList<>();
        singleThreadPool = Executors.newSingleThreadExecutor();
        // Must be stored before initSocket, which reads isUseTcp from it.
        this.cmdContants = cmdContants;
        Log.e(TAG, "Device:this:" + this.toString());
        // The socket is built here but only connects once connect or reConnect is called.
        initSocket();
    }

    public void reConnect(String ip) {
        this.ip = ip;
        Log.e(TAG, "Device:reConnect:" + this.toString());
        // Only opens the socket; onConnect starts the sender loop once the connection succeeds.
        singleThreadPool.execute(runnableConn);
    }

    /**
     * Reconnect task; it uses the ip and port fields as they are when it runs, and exceptions are
     * only printed, with no retry.
     */
    private Runnable runnableConn = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "reConn ip:" + ip + " port:" + port);
            try {
                // A released device has no socket any more; a new one is built, as send does.
                if (socket == null) {
                    initSocket();
                }
                socket.connect(ip, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void connect(String ip, int port) {
        this.ip = ip;
        this.port = port;
        // An already connected socket is left alone; otherwise the sender thread is started here
        // unless onConnect already started it.
        if (socket != null && socket.isConnected()) {
            Log.e(TAG, "socket == null");
        } else {
            if (socket == null) {
                initSocket();
            }
            socket.connect(ip, port);
            startSendThread();
        }
    }

    public void setIsAllowMutilResponse(boolean isAllowMutilResponse) {
        this.isAllowMutilResponse = isAllowMutilResponse;
    }

    /**
     * Builds a fresh TCP or UDP socket and wires all three listeners to it; any previous socket is
     * not closed here, so onSendFail closes it first.
     */
    private void initSocket() {
        if (cmdContants.isUseTcp) {
            socket = new TcpSocket();
        } else {
            socket = new UdpSocket();
        }
        Log.e(TAG, "初始化Socket");
        socket.setOnSocketConnectEventListener(onSocketConnectEventListener);
        socket.setOnSocketReceiveEventListener(onSocketReceiveEventListener);
        socket.setOnSocketSendFailEventListener(onSocketSendFailEventListener);
    }


    /**
     * A missing socket is taken as the device being gone: release is called, marking it released
     * and pausing the caller 50 ms, before false is returned.
     */
    public boolean isConnected() {
        if (socket == null) {
            release();
            return false;
        } else {
            return socket.isConnected();
        }
    }

    /**
     * Only sets the flag and waits 50 ms; the loop sees the flag at its next pass and tears down
     * on its own thread, which may finish after this returns.
     */
    public void release() {
        isReleased = true;
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A listener already registered, compared with equals, is not added twice.
     */
    public void addOnDeviceInfoChangedListener(OnDeviceInfoChangedListener listener) {
        if (!onDeviceInfoChangedListenerList.contains(listener)) {
            onDeviceInfoChangedListenerList.add(listener);
        }
    }

    public void removeOnDeviceInfoChangedListener(OnDeviceInfoChangedListener listener) {
        onDeviceInfoChangedListenerList.remove(listener);
    }


    /**
     * Queues cmd and trims the queue by command type so repeated controls do not pile up; the
     * Device lock is held throughout, including the 500 ms wait below, so the sender loop and
     * receive callback stall meanwhile.
     */
    public synchronized void send(Cmd cmd) {
        // A sub-device's command joins the parent's queue and goes out on the parent's socket.
        if (ParentDevice != null) {
            Log.e(TAG, "ParentDevice:");
            ParentDevice.send(cmd);
        } else {
            // Without a socket, a new one is built and a reconnect scheduled; the fixed 500 ms
            // sleep gives it time but does not wait for the result.
            if (socket == null) {
                initSocket();
                singleThreadPool.execute(runnableConn);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            msgList = getMsgList();
            // Walks backwards so a removal does not shift entries still to be checked; every
            // queued entry of the same cmdType goes, the head included.
            if (cmd.isIgnoreSameCmd) {
                for (int i = msgList.size() - 1; i >= 0; i--) {
                    CmdMsg cmdMsg = msgList.get(i);
                    if (cmd.cmdType == cmdMsg.cmd.cmdType) {
                        msgList.remove(i);
                        Log.d("Net Debug", "移除相同类型帧");
                    }
                }
            }
            // These three query types skip the trimming below, so several can queue up.
            if (cmd.cmdType == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY
                || cmd.cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY
                || cmd.cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY) {
                //忽略
            } else {
                // Example: music sent while 4 entries wait clears all of them, leaving only the
                // new music command.
                if (cmd.cmdType == SkyDanceCmdContants.CMD_MUSIC && msgList.size() > 3) {
                    msgList.clear();
                } else if (cmd.cmdType == SkyDanceCmdContants.CMD_CHANNEL_STATIC_COLOR_1_5&&msgList.size() > 10) {
                    msgList.remove(1);
                } else if (cmd.cmdType == SkyDanceCmdContants.CMD_BRIGNTNESS_SETTING&&msgList.size() > 1) {
                    msgList.remove(0);
                }
                // General cap: past 15 entries the one behind the head goes, so a queue of 16
                // becomes 15, then 16 again with the add.
                if (msgList.size() > 15) {
                    msgList.remove(1);
                }
            }
            // Colour temperature also has a tighter cap: with 4 or more queued, index 1 is removed
            // before the add.
            if (cmd.cmdType == SkyDanceCmdContants.CMD_COLOR_TEMPERATURE) {
                Log.e(TAG, "色温命令队列：" + msgList.size());
                if (msgList.size() > 3) {
                    msgList.remove(1);
                }
            }

            // This CmdMsg keeps port -1, so it goes out over the connected socket.
            msgList.add(new CmdMsg(ip, cmd));
            Log.e(TAG, "add:" + msgList.size());
            Log.e(TAG, "add" + this.toString());
            //  删除之前的一帧
            if (cmd.cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM ||
                    cmd.cmdType == SkyDanceCmdContants.CMD_COMMON_PATTERM) {
                // Only with three or more entries; with two, an older pattern command stays.
                // Starting at size-2 spares the one just added, and the head can go too: [A, P1,
                // B, P2] becomes [A, B, P2].
                if (msgList.size() > 2) {
                    for (int i = msgList.size() - 2; i >= 0; i--) {
                        //保留最后一帧
                        CmdMsg cmdMsg = msgList.get(i);
                        if (cmdMsg.cmd.cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM ||
                                cmdMsg.cmd.cmdType == SkyDanceCmdContants.CMD_COMMON_PATTERM) {
                            msgList.remove(i);
                        }
                    }
                }
            }
        }

    }

    /**
     * Queues a command for an explicit ip and port, skipping parent forwarding, socket creation
     * and all trimming.
     */
    protected synchronized void send(Cmd cmd, String ip, int port) {
        msgList = getMsgList();
        msgList.add(new CmdMsg(ip, port, cmd));
    }

    /**
     * The field lets startSendThread replace a thread that has ended.
     */
    private Thread sendThread;

    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "sendThread start");
            // Polls the queue at SEND_WAIT_MILLISECOND-plus-jitter pace instead of blocking, until
            // isReleased is set.
            while (true) {
                if (isReleased)
                    break;

                isRuning = true;
                // At most one frame goes out per pass, and trySendMsgList sleeps again after a
                // send, so such a pass takes about two waits.
                trySendMsgList(getMsgList());
                sleepBetweenCmds();
                long millis = System.currentTimeMillis();
                // Example with SEND_WAIT_MILLISECOND 50: after the last activity at t, passes run
                // every 50 to 69 ms, and the first one after t+2000 ms with an empty queue sends
                // onAllCmdSendFinished to this device's and each sub-device's listeners.
                if (millis - m_lastSocketActionTimestamp > 2000 && !m_isNotifyCmdFinished && msgList.size() == 0) {
                    //指令已全部发送完毕，开始通知
                    m_isNotifyCmdFinished = true;
                    notifyListenerCmdSendFinished();
                    //派发给子设备
                    if (subDevices.size() > 0) {
                        for (Device device : subDevices) {
                            device.notifyListenerCmdSendFinished();
                        }
                    }
                    Log.e("Net Debug", "Notify all cmd send finished!" + (millis - m_lastSocketActionTimestamp));
                }
            }
            // Teardown: queued commands are dropped, the socket is closed and nulled, and isRuning
            // is cleared so onConnect can start a new loop.
            msgList.clear();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭异常");
                e.printStackTrace();
            }
            socket = null;
            isRuning = false;

            Log.e(TAG, "释放资源");
        }
    };

    /**
     * A Thread runs only once, so after release a new one runs the sender loop again.
     */
    private synchronized void startSendThread() {
        if (sendThread == null || !sendThread.isAlive()) {
            sendThread = new Thread(sendRunnable);
            sendThread.start();
        }
    }

    /**
     * Tries the head of the queue once and returns true only when a frame was written; the Device
     * lock is held for the whole attempt, including the sleep after a send.
     */
    private synchronized boolean trySendMsgList(List<CmdMsg> msgList) {
        long nowTimestamp = System.currentTimeMillis();
        if (msgList.size() > 0) {
            // Any non-empty queue counts as activity, even when the spacing check below sends
            // nothing.
            m_isNotifyCmdFinished = false;
            m_lastSocketActionTimestamp = nowTimestamp;
            CmdMsg cmdMsg = msgList.get(0);
            if (cmdMsg == null) {
                msgList.remove(0);
                return false;
            }
            // Runs before the spacing check, so while a single non-colour-temperature entry waits,
            // an EventMsgDis with its type is posted on each pass, not only when the entry is
            // written.
            if (msgList.size() == 1 && cmdMsg.cmd.cmdType != SkyDanceCmdContants.CMD_COLOR_TEMPERATURE) {
                Log.e(TAG, "发送size:" + msgList.size());
                EventMsgDis eventMsg = new EventMsgDis();
                eventMsg.setType(cmdMsg.cmd.cmdType);
                EventBus.getDefault().post(eventMsg);
            }
            long sentTimestamp = cmdMsg.lastSendTimestamp;
            // Gap needed since the entry's last send, picked by attempts left: 0 when none, 100 ms
            // at 3, else 200 ms. lastSendTimestamp starts at 0, so a first attempt always passes;
            // with resendCount 3 the frame goes out at once, then at least 200 ms later, then at
            // least 200 ms after that.
            long cmdSpace = 200;
            switch (cmdMsg.willSendCount) {
                case 0:
                    cmdSpace = 0;
                    break;
                case 3:
                    cmdSpace = 100;
                    break;
            }
            if (nowTimestamp - sentTimestamp < cmdSpace)
                return false;

            LxMutilSocketCenter.SocketMessage message = new LxMutilSocketCenter.SocketMessage();
            message.toIp = cmdMsg.ip;

            // Serialized once and cached, so retries repeat the same bytes, frame number included.
            if (cmdMsg.data == null) {
                cmdMsg.data = cmdMsg.cmd.toByteArray();
            }
            message.data = cmdMsg.data;
            message.toPort = port;

            // port -1 marks entries from send(cmd): they use the connected socket, and a send
            // exception is only logged, so the attempt still counts.
            if (cmdMsg.port == -1) {
                Log.i("Net Debug", "Send Frame:(" + cmdMsg.getFrameNumber() + ")");
                Log.e(TAG, "send: " + ByteUtil2.bytesToHex(message.data));
                try {
                    socket.send(message.data);
                } catch (Exception e) {
                    Log.e(TAG, "发送异常");
                    e.printStackTrace();
                }
                cmdMsg.lastSendTimestamp = nowTimestamp;
                sleepBetweenCmds();
            } else {
                // Entries from send(cmd, ip, port) are addressed per frame.
                Log.e(TAG, "send( " + cmdMsg.ip + ", " + cmdMsg.port + "): " + ByteUtil2.bytesToHex(message.data));
                socket.send(message.data, cmdMsg.ip, cmdMsg.port);
                cmdMsg.lastSendTimestamp = nowTimestamp;
                sleepBetweenCmds();
            }
            m_lastSocketActionTimestamp = System.currentTimeMillis();

            //刷新打包帧回调用的字节
            SkyDanceResponsedDataUtils.sendFrameData = ByteUtil2.bytesToHex(message.data);
            Log.e(TAG, "JJJJ:发送数据:" + ByteUtil2.bytesToHex(message.data));

            // Commands that expect no reply leave after one write; others count down and leave
            // after their last attempt unless a matching reply removes them first. resendCount 0
            // still gives one send, as the count drops to -1.
            if (!cmdMsg.getIsWaitingForResponse()) {
                msgList.remove(cmdMsg);
            } else {
                cmdMsg.willSendCount--;
                if (cmdMsg.willSendCount <= 0) {
                    Log.d("Net Debug", "Send Cmd Timeout ,remove it(" + cmdMsg.getFrameNumber() + ")");
                    msgList.remove(cmdMsg);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Waits SEND_WAIT_MILLISECOND plus 0 to 19 ms of random jitter, so 50 to 69 ms with the
     * default 50.
     */
    private void sleepBetweenCmds() {
        try {
            Thread.sleep(cmdContants.SEND_WAIT_MILLISECOND + (int) (Math.random() * 20));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so callers change the queue directly.
     */
    private synchronized List<CmdMsg> getMsgList() {
        return msgList;
    }

    /**
     * Splits data[0..length) into frames in place and handles each complete frame before returning
     * how many bytes are still held at the front of data.
     */
    private LxSocket.OnSocketReceiveEventListener onSocketReceiveEventListener = new LxSocket.OnSocketReceiveEventListener() {
        @Override
        public int onReceive(byte[] data, int length, String fromIp, int fromPort) {
            while (true) {
                //清除到帧头

                //高级设备长度取两个字节，普通设备取一个字节

                int cleanLength = 0;
                // Drops junk before the first header so any frame starts at index 0.
                cleanLength = cleanBufferErrorData(data, length);

                // On success the frame is already shifted out of data; e.g. with 50 bytes held and
                // a 28-byte frame, the next pass works on the 22 left.
                byte[] cmdData = getCmdDataFromBuffer(data, cleanLength);
                // An incomplete frame stays in the buffer and its bytes are counted in the return
                // value.
                if (cmdData == null) {
                    return cleanLength;
                }
                // Hex characters 18 to 21 are frame bytes 9 and 10, which must match the source
                // address; the 20-byte default base size makes the frame long enough for this
                // substring. A mismatch returns 0 instead of the count of bytes left.
                if (!ByteUtil2.bytesToHex(SkyDanceCmd.getSourceAddress()).equals(ByteUtil2.bytesToHex(cmdData).substring(18, 22))) {
                    Log.e(TAG, "源地址不一样");
                    return 0;
                }

                // A reply counts as activity, putting off the 2000 ms finished notice.
                m_isNotifyCmdFinished = false;
                m_lastSocketActionTimestamp = System.currentTimeMillis();


                Response response = new Response();
                response.cmd = cmdBuilder.fromByteArray(cmdData);
                response.fromIp = fromIp;
                response.fromPort = fromPort;
                Log.d("Net Debug", "Receive Frame:(" + response.cmd.frameNumber + ")");
                // Stops retries of the queued command with this frame number, even when the frame
                // is then dropped as a duplicate.
                removeWaitingResponseMsg(response.cmd);
                EventMsgDis eventMsg = new EventMsgDis();
                // Type -1 tells EventBus subscribers a reply arrived, apart from the command types
                // posted in trySendMsgList.
                eventMsg.setType(-1);
                EventBus.getDefault().post(eventMsg);

                //不允许重复数据时的判断
                if (!isAllowMutilResponse && receviceHistoryFrame.contains(response.cmd.frameNumber)) {
                    Log.d("Net Debug", "!!!!!");
                } else {
                    //添加到历史记录
                    addFrameNumberToHistory(response.cmd.frameNumber);
                    // The subclass's result byte goes to this device's listeners, then to each
                    // sub-device's listeners.
                    byte result = handlerResponse(response);
                    notifyListener(result);
                    //派发给子设备
                    if (subDevices.size() > 0) {
                        for (Device device : subDevices) {
                            device.notifyListener(result);
                        }
                    }
                }


                //这一帧已从缓存中移除，更新剩余长度
                length = cleanLength - cmdData.length;

                if (response.cmd.cmdType == SkyDanceCmdContants.CMD_PATTERM_TIMER_QUERY) {
                    Log.e(TAG, "定时类型" + this.toString());
                }
            }
        }
    };

    /**
     * Parses a response for the concrete device; the byte returned is passed unchanged to the
     * listeners.
     */
    protected abstract byte handlerResponse(Response response);

    private LxSocket.OnSocketConnectEventListener onSocketConnectEventListener = new LxSocket.OnSocketConnectEventListener() {
        @Override
        public void onConnect(boolean isSuccess) {
            Log.e(TAG, "连接End isRuning: " + isRuning);
            Log.e(TAG, "连接End isReleased: " + isReleased);
            // isReleased is cleared first so a released device can run again; a new loop starts
            // only if none is marked running.
            if (isSuccess) {
                Log.e(TAG, "连接成功onSocketConnectEventListener");
                isReleased= false;
                if (!isRuning && !isReleased) {
                    startSendThread();
                }
            } else {
                Log.e(TAG, "连接失败onSocketConnectEventListener");
            }
        }

        @Override
        public void onDisconnect(LxSocket.DisconnectReason reason) {
            Log.i(TAG, "onDisConnect: " + reason);
        }
    };
    private LxSocket.OnSocketSendFailEventListener onSocketSendFailEventListener = new LxSocket.OnSocketSendFailEventListener() {
        @Override
        public void onSendFail(LxSocket.SendFailReason reason, byte[] data) {
            Log.e(TAG, "发送失败");
            try {
                // A failed send closes the old socket, builds a new one and reconnects in the
                // background; queued commands stay queued.
                socket.close();
                initSocket();
                singleThreadPool.execute(runnableConn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removes the first queued entry that waits for a reply and has cmd's frame number, and
     * reports whether one was found; entries with isWaitingForResponse false never match.
     */
    private synchronized boolean removeWaitingResponseMsg(Cmd cmd) {
        CmdMsg cmdMsg = null;
        if (msgList.size() > 0) {
            for (CmdMsg msg : msgList) {
                if (msg.getIsWaitingForResponse() && msg.cmd.frameNumber == cmd.frameNumber) {
                    cmdMsg = msg;
                    break;
                }
            }
            if (cmdMsg != null) {
                msgList.remove(cmdMsg);
                Log.d("Net Debug", "Receive cmd and remove it (" + cmd.frameNumber + ")");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * One queued send: the command, its target, its cached bytes, and the attempts and timing
     * trySendMsgList tracks.
     */
    public class CmdMsg {
        /**
         * Null until the first attempt serializes the command.
         */
        public byte[] data;
        String ip;
        Cmd cmd;
        long lastSendTimestamp;
        /**
         * Attempts left, copied from cmd.resendCount when queued.
         */
        int willSendCount = 0;
        /**
         * -1 means the connected socket; any other value is a per-frame target port.
         */
        int port = -1;

        CmdMsg(String ip, int port, Cmd cmd) {
            init(ip, cmd);
            this.port = port;
        }

        CmdMsg(String ip, Cmd cmd) {
            init(ip, cmd);
        }

        private void init(String ip, Cmd cmd) {
            this.ip = ip;
            this.cmd = cmd;
            willSendCount = cmd.resendCount;
        }

        public boolean getIsWaitingForResponse() {
            return this.cmd.isWaitingForResponse;
        }

        public int getFrameNumber() {
            return cmd.frameNumber;
        }
    }

    /**
     * onAllCmdSendFinished runs on the sender loop thread; onDeviceInfoChanged runs on whatever
     * thread the socket delivers received data on.
     */
    public interface OnDeviceInfoChangedListener {
        void onDeviceInfoChanged(Device device, byte result);

        void onAllCmdSendFinished();
    }

    //指令编号的历史记录
    private List<Integer> receviceHistoryFrame = new ArrayList<>();

    /**
     * Records a frame number once; when the history reaches 100 the oldest 50 go, e.g. the 100th
     * distinct number leaves 50, and a trimmed number passes the duplicate check again.
     */
    public void addFrameNumberToHistory(int i) {
        if (!receviceHistoryFrame.contains(i)) {
            receviceHistoryFrame.add(i);
        }
        if (receviceHistoryFrame.size() >= 100) {
            for (int j = 0; j < 50; j++) {
                receviceHistoryFrame.remove(0);
            }
        }
    }

    /**
     * Calls listeners in registration order; a listener that adds or removes listeners during the
     * call makes the list's iterator throw.
     */
    public void notifyListener(byte result) {
        for (OnDeviceInfoChangedListener listener : onDeviceInfoChangedListenerList) {
            listener.onDeviceInfoChanged(this, result);
        }
    }

    /**
     * Runs on the sender loop thread, once per idle period.
     */
    public void notifyListenerCmdSendFinished() {
        for (OnDeviceInfoChangedListener listener : onDeviceInfoChangedListenerList) {
            listener.onAllCmdSendFinished();
        }
    }


    /**
     * 清除缓存中帧头前的数据，返回剩余长度
     **/
    private int cleanBufferErrorData(byte[] data, int length) {
        //寻找帧头
        int clearLength;
        // Scans offsets 0 to length-2 for HEAD_BYTE; with no header found the scan stops at
        // length-1 and only the last byte survives.
        for (clearLength = 0; clearLength < length - 1; clearLength++) {
            boolean isHead = true;
            for (int j = 0; j < cmdContants.HEAD_BYTE.length; j++) {
                // Running out of bytes mid-comparison leaves isHead true, so a header cut off at
                // the end is kept for later.
                if (clearLength + j >= length || clearLength + j >= data.length) {
                    break;
                }
                if (data[clearLength + j] != cmdContants.HEAD_BYTE[j]) {
                    isHead = false;
                    break;
                }
            }
            if (isHead) {
                break;
            }
        }

        // Also covers length 0 or 1, where the scan does not run.
        if (clearLength == 0) {//帧头已在起始位置
            return length;
        }
        //清除到帧头
        int dataLen = length - clearLength;
        byte[] dataFrom = (dataLen == 0) ? null : data;
        // Example: a header at offset 2 in 30 bytes shifts the data left by 2 and returns 28.
        return removeFirstBytes(dataFrom, length, clearLength);
    }

    /**
     * Returns one complete frame from the start of the buffer and shifts it out, or returns null
     * with the buffer untouched when the header, length field or frame is not all present.
     */
    private byte[] getCmdDataFromBuffer(byte[] dataBuffe, int length) {
        //不满足帧头,不操作
        if (length < cmdContants.HEAD_BYTE.length) {
            return null;
        }
        //不满足长度字段,不操作
        if (length < cmdContants.CMD_LENGTH_BYTE_INDEX + cmdContants.CMD_LENGTH_BYTE_SIZE
                || length > dataBuffe.length) {
            return null;
        }

        //取自数据的长度
        byte[] dataLenArray = new byte[cmdContants.CMD_LENGTH_BYTE_SIZE];
        System.arraycopy(dataBuffe, cmdContants.CMD_LENGTH_BYTE_INDEX, dataLenArray, 0, dataLenArray.length);
        int cmdDataLength = 0;
        // Frame size is the length field plus CMD_FRAME_BASE_SIZE; with base 20, a field worth 8
        // gives a 28-byte frame. A one-byte field is read unsigned.
        if (dataLenArray.length == 2) {
            cmdDataLength = ByteUtil2.byte2Toint(dataLenArray) + cmdContants.CMD_FRAME_BASE_SIZE;
        } else {
            cmdDataLength = (dataLenArray[0] & 0xFF) + cmdContants.CMD_FRAME_BASE_SIZE;
        }

        if (length < cmdDataLength) {//长度不满足
            return null;
        }
        // Rejects a size that would end before the base size or before the length field.
        if (cmdDataLength < cmdContants.CMD_FRAME_BASE_SIZE
                || cmdDataLength < cmdContants.CMD_LENGTH_BYTE_INDEX + cmdContants.CMD_LENGTH_BYTE_SIZE) {
            return null;
        }

        //取完整的指令帧
        byte[] cmdData = new byte[cmdDataLength];
        System.arraycopy(dataBuffe, 0, cmdData, 0, cmdDataLength);

        //去除数据部分
        removeFirstBytes(dataBuffe, length, cmdData.length);
        return cmdData;
    }

    /**
     * Moves the bytes after removeLength to the front of source through a temporary copy and
     * returns the new length, leaving bytes past it as they were; removeLength must not exceed
     * length.
     */
    private static int removeFirstBytes(byte[] source, int length, int removeLength) {
        int dataLen = length - removeLength;
        byte[] data = new byte[dataLen];
        System.arraycopy(source, removeLength, data, 0, dataLen);
        System.arraycopy(data, 0, source, 0, data.length);
        return dataLen;
    }

}
