/*
 * Drives a device's Wi-Fi module over UDP: it scans for nearby networks, sets the device's own
 * access-point SSID and password, and sets the network the device should join. Each public method
 * stores its arguments in fields and then runs one of the Runnables below, which send fixed
 * command sequences through udpManager. Every Runnable except resetWifiRunnable sets m_lastAction
 * to none, sends QuitAt, connectWiFi and cmdForWifi, and then sets the action for its own
 * commands. receiveListener reads m_lastAction for each reply to decide whether that reply is a
 * scan row. Scans run one at a time through singleThreadPool; the other operations each start a
 * new thread.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备的WIFI配置类，进行SSID、登录密码配置，扫描附近WIFI，配置设备连接WIFI等操作
 */
public class APSettingMgr {

    private UdpManager udpManager;
    /**
     * ssid and pwd are written just before a worker thread starts and are read by that thread, so
     * they always hold the most recent call's values.
     */
    private String ssid;
    private String pwd;
    /**
     * Set to none while the mode-switch commands run, so their replies are never parsed as scan
     * rows. Starts as none: a reply before any of them (AT+RELD's) must not end the receive thread.
     */
    private APSettingAction m_lastAction = APSettingAction.none;
    /**
     * Only addDeviceToWifi sets this field; addDeviceToWifiRunnable reads its Security value and
     * sends it with pwd.
     */
    private WifiInfo targetWifiInfo;

    private ScanWifiListener m_scanWifiListener;
    private SetAPSSidAndPasswordListener m_setAPSSIDAndPasswordListener;
    private AddDeviceToWifiListener m_addDeviceToWifiListener;

    public APSettingMgr(String ip, int port, Context mContext) {
        try {
            // If getInstance throws, udpManager stays null and the next line throws
            // NullPointerException. The app's own port is 48899 (as ControllerListMgr binds); port is the device's.
            udpManager = UdpManager.getInstance(mContext, 48899);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        udpManager.setDefaultAddress(ip, port);
        // The listener is set before startUdpReceive so that the first replies already reach
        // receiveListener.
        udpManager.setUdpReceiveListener(receiveListener);
        udpManager.startUdpReceive();
    }

    /**
     * Only scanWifi uses this pool, so queued scans run one after another in call order. The other
     * operations start their own threads and can overlap a scan.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    private Runnable scanWifiRunnable = new Runnable() {
        @Override
        public void run() {
            m_lastAction = APSettingAction.none;
            udpManager.QuitAt();
            udpManager.connectWiFi();
            udpManager.cmdForWifi();

            // The action stays ScanWifi after run returns. Later five-field replies keep reaching
            // the scan listener until another Runnable resets the action.
            m_lastAction = APSettingAction.ScanWifi;
            udpManager.searchTabWifi();
        }
    };

    private Runnable changeSSIDAndPwdRunnable = new Runnable() {
        @Override
        public void run() {
            m_lastAction = APSettingAction.none;
            udpManager.QuitAt();
            udpManager.connectWiFi();
            udpManager.cmdForWifi();
            // The switch in receiveListener has no case for changeSSIDAndPwd, so replies to the
            // commands below are only logged.
            m_lastAction = APSettingAction.changeSSIDAndPwd;
            udpManager.setAP(ssid, pwd);
            udpManager.setModeAP();
            udpManager.restartDevice();

            // The callback runs on this worker thread as soon as restartDevice returns; no device
            // reply is awaited for it.
            if (m_setAPSSIDAndPasswordListener != null) {
                m_setAPSSIDAndPasswordListener.onSetAPSSidAndPasswordCallback();
            }
        }
    };

    private Runnable resetWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // m_lastAction is left unchanged here, so if a scan ran last, five-field replies are
            // still parsed as scan rows.
            udpManager.resetWifi();

        }
    };

    private Runnable addDeviceToWifiRunnable = new Runnable() {
        @Override
        public void run() {
            m_lastAction = APSettingAction.none;
            udpManager.QuitAt();
            udpManager.connectWiFi();
            udpManager.cmdForWifi();
            m_lastAction = APSettingAction.changeSSIDAndPwd;
            udpManager.setSsidWifi(ssid);
            udpManager.setSkeyWifi(targetWifiInfo.Security, pwd);
            udpManager.setModeSTA();
            udpManager.restartDevice();
            // Because addDeviceToWifi ignores a null argument, this may be a listener kept from an
            // earlier call.
            if (m_addDeviceToWifiListener != null) {
                m_addDeviceToWifiListener.onAddDeviceToWifiCallback();
            }
        }
    };

    /**
     * Runs for each UDP reply. Every reply is logged, but only the ScanWifi state can produce a
     * callback.
     */
    DatagramSocketConnector.ReceiveListener receiveListener = new DatagramSocketConnector.ReceiveListener() {
        @Override
        public void afterReceive(String targetIp_string, String msgFromServer) throws InterruptedException {
            Log.d("AP_UDP_CALLBACK", msgFromServer);
            switch (m_lastAction) {
                case ScanWifi:
                    // 每行5个字段，跳过表头行
                    String[] wifiInfoStrings = msgFromServer.split(",");
                    // String.split drops trailing empty strings, so "6,Net,a,b," yields 4 parts
                    // and is dropped. "6,Net,a,b,c" becomes a WifiInfo. A header line starting
                    // "Ch" and a row whose second field is empty or "SSID" are skipped.
                    if (wifiInfoStrings.length == 5) {
                        String ch = wifiInfoStrings[0];
                        String ssid = wifiInfoStrings[1];
                        if (!ch.equals("Ch") && !TextUtils.isEmpty(ssid) && !ssid.equals("SSID")) {
                            WifiInfo wifiInfo = new WifiInfo(wifiInfoStrings);
                            if (m_scanWifiListener != null) {
                                m_scanWifiListener.onScanWifiCallback(wifiInfo);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * @param onScanWifiListener 每扫描到一个WIFI返回一个WifiInfo对象，可能调用多次
     */

    public void scanWifi(ScanWifiListener onScanWifiListener) {
        // The listener is replaced before the scan is queued, so a scan still waiting in the pool
        // reports to the newest listener.
        this.m_scanWifiListener = onScanWifiListener;
        singleThreadPool.execute(scanWifiRunnable);
    }

    /**
     * @param setAPSSidAndPasswordListener 设置AP的SSID和密码并重启设备后回调
     */

    public void changeSSIDAndPwd(String ssid, String pwd, SetAPSSidAndPasswordListener setAPSSidAndPasswordListener) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.m_setAPSSIDAndPasswordListener = setAPSSidAndPasswordListener;
        // Each call gets a fresh thread, so two rapid calls can interleave their commands on the
        // same udpManager.
        Thread thread = new Thread(changeSSIDAndPwdRunnable);
        thread.start();

    }

    /**
     * 恢复设备默认配置
     */
    public void resetWifi() {
        Thread thread = new Thread(resetWifiRunnable);
        thread.start();
    }

    /**
     * @param wifiInfo             目标WIFI信息
     * @param pwd                  WIFI密码
     * @param addDeviceToWifiListener 配置完成并重启设备后回调
     */
    public void addDeviceToWifi(WifiInfo wifiInfo, String pwd, AddDeviceToWifiListener addDeviceToWifiListener) {
        // wifiInfo must be non-null: its SSID becomes the network name to send.
        this.ssid = wifiInfo.SSID;
        this.pwd = pwd;
        this.targetWifiInfo = wifiInfo;
        // A null listener keeps the previous one, while changeSSIDAndPwd stores whatever it is
        // given, including null.
        if (addDeviceToWifiListener != null)
            this.m_addDeviceToWifiListener = addDeviceToWifiListener;
        Thread thread = new Thread(addDeviceToWifiRunnable);
        thread.start();
    }
}
