/*
 * Finds controllers and reads their Wi-Fi SSID over UDP through one shared instance, netDao, which
 * instance() creates lazily. The constructor gets a UdpManager on local port 48899 and starts
 * receiving. start() posts H_START_RECEIVE to a main-looper handler, which starts a thread that
 * sends the query sequence and reports onServerFindFinished one second later. Replies arrive in
 * receiveListener, which matches each one against two regexes and routes it to onServerFound or
 * onSsidGetted. setOnServerFoundListener must come before start(), because the worker and the
 * receive listener both call the listener without a null check.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.regex.Pattern;

public class ControllerListMgr {

    /**
     * releaseOldSocket clears this field so that the next instance() call builds a new object and
     * socket.
     */
    public static ControllerListMgr netDao;
    private final int REFRESH_WIF_OUT_TIME = 3000;

    private final int H_START_RECEIVE = 1000;
    private final int H_SEARCHWIFI_RECEIVE = 1001;


    Context context;
    private OnServerFoundListener onServerFoundListener;

    private final String ipAtFront = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}(.+?)";
    /**
     * The empty alternatives (||) let the mode letters be absent, and the final groups need at
     * least two commas. For "+ok=11BGN,Home,x", split(",")[1] is "Home". Extra commas still match,
     * but only the second field is used.
     */
    private final String ssidRegex = "((\\+ok=11)(BG||B||G||BGN||N)){1}(.+?),(.+?),(.+?)";
    UdpManager udpManager;


    /**
     * On the main looper: a scan may start on a thread without a looper (a socket reply thread).
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // This field is only touched inside handleMessage on the main thread, so no locking is
        // needed for it.
        private Thread wifiRunableThread = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == H_START_RECEIVE) {
                // Interrupting the previous query ends it in its one-second sleep, without a finish
                // report; its commands may already be sent.
                if (wifiRunableThread != null) {
                    wifiRunableThread.interrupt();
                    wifiRunableThread = null;
                }
                wifiRunableThread = new Thread(wifiRunnable);
                wifiRunableThread.start();
            }
        }
    };

    private Runnable wifiRunnable = new Runnable() {

        @Override
        public void run() {
            udpManager.QuitAt(); // 退出透传模式
            udpManager.connectWiFi(); // 进入透传模式
            udpManager.cmdForWifi(); // 进入AT命令模式
            udpManager.queryAP(); // 设备ip/ssid
            try {
                // This one-second window is the time allowed for queryAP replies before the finish
                // report. Replies that arrive later still reach receiveListener.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            // This runs on the worker thread, not the main thread.
            onServerFoundListener.onServerFindFinished();

        }
    };


    public void setOnServerFoundListener(OnServerFoundListener onServerFoundListener) {
        this.onServerFoundListener = onServerFoundListener;
    }

    public interface OnServerFoundListener {
        void onSsidGetted(String ip, String ssid);

        void onServerFound(String ip, String id);

        void onServerFindFinished();
    }

    /**
     * Stops the socket and drops the shared instance. Threads already started by this object can
     * still run to completion.
     */
    public void releaseOldSocket() {
        if (udpManager != null) {
            udpManager.stop();
        }
        netDao = null;
    }

    /**
     * The constructor and socket setup run only when netDao is null; otherwise only the stored
     * context is swapped.
     */
    public static ControllerListMgr instance(Context context) {
        if (netDao == null) {
            netDao = new ControllerListMgr(context);
        }
        netDao.context = context;
        return netDao;
    }

    private ControllerListMgr(Context context) {
        this.context = context;
        initUDPManager();

    }

    /* init udp manager */
    private void initUDPManager() {
        try {
            // If getInstance throws, udpManager stays null. The next block's catch (Exception)
            // then absorbs the NullPointerException, so construction completes without receiving.
            udpManager = UdpManager.getInstance(context, 48899);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            udpManager.setUdpReceiveListener(receiveListener);
            udpManager.startUdpReceive();
        } catch (Exception e) {
            Log.e("TAG", "error");
            e.printStackTrace();
        }
    }

    /**
     * 开始扫描队列
     */
    public void start() {
        try {
            // Setting the listener again makes replies come here even if the manager's listener
            // was changed after construction.
            udpManager.setUdpReceiveListener(receiveListener);
            handler.sendEmptyMessage(H_START_RECEIVE);
        } catch (Exception e) {
            Log.e("TAG", "error");
            e.printStackTrace();
        }
    }

    public void searchWifiTab() {
        handler.sendEmptyMessage(H_SEARCHWIFI_RECEIVE);
    }

    public void reconnectWiFi() {
        udpManager.QuitAt();
    }


    DatagramSocketConnector.ReceiveListener receiveListener = new DatagramSocketConnector.ReceiveListener() {
        @Override
        public void afterReceive(String targetIp_string, String msgFromServer) throws InterruptedException {
            Log.e("NetManager:afterReceive", "Receive from:" + targetIp_string + ":" + msgFromServer);
            if (Pattern.matches(ipAtFront, msgFromServer)) {//接收到的以ip开头
                String[] split = msgFromServer.split(",");
                onServerFoundListener.onServerFound(split[0], split[1]);
                Log.e("NetManager:afterReceive", "001");
            } else if (Pattern.matches(ssidRegex, msgFromServer.trim())) {
                // An SSID reply without a sender IP is dropped, since the IP is what onSsidGetted
                // keys it to.
                if (targetIp_string == null || "".equals(targetIp_string.trim())) {
                    return;
                }
                String[] split = msgFromServer.split(",");
                onServerFoundListener.onSsidGetted(targetIp_string, split[1]);
                Log.e("NetManager:afterReceive", "002");
            }
        }
    };

    private String getImgName(String name) {
        // Builds a relative path; for example, "A1" gives "mnt/sdcard/LxCache/device-A1.png".
        return "mnt/sdcard/LxCache/device-" + name + ".png";
    }


}
