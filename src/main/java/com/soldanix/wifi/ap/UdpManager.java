/*
 * Builds the module's text commands and sends them as UTF-8 datagrams through the shared
 * DatagramSocketConnector. getInstance keeps one manager per process and resets its default target
 * to CmdConstant's discovery address and port on every call. Most commands have an overload with
 * an explicit address and port plus one that uses that default. Replies arrive through a
 * ReceiveListener once startUdpReceive runs, and stop releases the socket.
 */
package com.soldanix.wifi.ap;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;

public class UdpManager {

    private DatagramSocketConnector socketConnector;
    /*
    UDP默认地址 端口
     */
    private String defAddress;
    private int defPort;

    private static UdpManager manager;

    /**
     * The socket comes from DatagramSocketConnector.instance, so if a connector already exists its
     * bound port is used and udpPort is ignored.
     */
    private UdpManager(Context context, int udpPort) throws SocketException {
        socketConnector = DatagramSocketConnector.instance(udpPort);
        setDefaultAddress(CmdConstant.UDP_ADDRESS, CmdConstant.UDP_PORT);
    }

    public static UdpManager getInstance(Context context, int port) throws SocketException {
        if (manager == null)
            manager = new UdpManager(context, port);
        // Runs on every call, so a target set earlier with setDefaultAddress is overwritten
        // whenever any caller fetches the instance.
        manager.setDefaultAddress(CmdConstant.UDP_ADDRESS, CmdConstant.UDP_PORT);
        return manager;
    }

    /**
     * Closing the connector also nulls its singleton, so after stop both getInstance and
     * DatagramSocketConnector.instance create and bind fresh objects.
     */
    public void stop() {
        if (socketConnector != null)
            socketConnector.close();
        manager = null;
    }

    public void setUdpReceiveListener(DatagramSocketConnector.ReceiveListener receiveListener) {
        socketConnector.setReceiveListener(receiveListener);
    }

    /**
     * Register the listener first, because the receive loop drops datagrams that arrive while no
     * listener is set.
     */
    public void startUdpReceive() {
        socketConnector.startReceive();
    }

    /**
     * 设置默认地址
     */
    public void setDefaultAddress(String addr, int port) {
        defAddress = addr;
        defPort = port;
    }

    public void QuitAT(String address, int port) {
        Log.e("AT", "address:" + address + " port:" + port);
        socketConnector.send(getBytes(CmdConstant.WIFI_QUIT_AT), address, port);
    }

    public void QuitAt() {
        QuitAT(defAddress, defPort);
    }

    public void connectWiFi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.WIFI_CONNECT), address, port);
    }

    public void connectWiFi() {
        connectWiFi(defAddress, defPort);
    }

    /**
     * Sends CmdConstant.WIFI_CMD exactly as stored, without a trailing newline, as connectWiFi
     * does with its text.
     */
    public void cmdForWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.WIFI_CMD), address, port);
    }

    public void cmdForWifi() {
        cmdForWifi(defAddress, defPort);
    }

    public void searchTabWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.WIFI_SEARCH), address, port);
    }

    public void searchTabWifi() {
        searchTabWifi(defAddress, defPort);
    }

    public void modeWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.WIFI_MODE), address, port);
    }

    public void querySsidWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.QUERY_WSSSID), address, port);
    }

    public void querySsidWifi() {
        socketConnector.send(getBytes(CmdConstant.QUERY_WSSSID), defAddress, defPort);
    }

    public void setSsidWifi(String ssid, String address, int port) {
        String wifiCommand = CmdConstant.SET_WSSSID + ssid + "\n";
        socketConnector.send(getBytes(wifiCommand), address, port);
    }

    /**
     * UTF-8 is required on every Java platform, so the catch branch and its null result are never
     * reached in practice.
     */
    private byte[] getBytes(String wifiCommand) {
        byte[] bs = null;
        try {
            bs = wifiCommand.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    public void setSsidWifi(String ssid) {
        setSsidWifi(ssid, defAddress, defPort);
    }

    public void querySkeyWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.QUERY_WSKEY), address, port);
    }

    /**
     * Only TKIPAES is rewritten, to TKIP; other values pass through unchanged. Example: WPA2PSK,
     * TKIPAES and key abc give AT+WSKEY=WPA2PSK,TKIP,abc plus a newline.
     */
    public void setSkeyWifi(String authMode, String encryptType, String key, String address, int port) {//安全模式,加密设置,密码
        String aeskeyCommand;
        if ("TKIPAES".equals(encryptType))
            encryptType = "TKIP";
        aeskeyCommand = CmdConstant.SET_WSKEY + authMode + "," + encryptType + "," + key + "\n";
        socketConnector.send(getBytes(aeskeyCommand), address, port);
    }

    /**
     * A null or blank key selects the open setting; otherwise the key is sent with WPA2PSK and
     * TKIPAES, whereas setAP uses the AES prefix from SET_WAKEY.
     */
    public void setAPSkeyWifi(String key, String address, int port) {
        String keyCommand;
        if (null == key || key.trim().equals("")) {
            keyCommand = "AT+WAKEY=OPEN,NONE\n";
        } else {
            keyCommand = "AT+WAKEY=WPA2PSK,TKIPAES," + key + "\n";
        }
        socketConnector.send(getBytes(keyCommand), address, port);
    }

    public void setAPSkeyWifi(String key) {
        setAPSkeyWifi(key, defAddress, defPort);
    }

    /**
     * Example: WPAPSKWPA2PSK/TKIPAES becomes WPA2PSK and TKIPAES, which the five-argument overload
     * then sends as TKIP. With fewer than two parts it sends OPEN,NONE and still appends the key,
     * so an empty key gives AT+WSKEY=OPEN,NONE, plus a newline.
     */
    public void setSkeyWifi(String encryption, String key) {
        String[] encryptions = encryption.split("/");
        if (encryptions.length >= 2) {
            if (encryptions[0].equals("WPAPSKWPA2PSK")) {
                encryptions[0] = "WPA2PSK";
            } else if (encryptions[0].equals("WPAWPA2")) {
                encryptions[0] = "WPA2";
            }
            setSkeyWifi(encryptions[0], encryptions[1], key, defAddress, defPort);
        } else {
            setSkeyWifi("OPEN", "NONE", key, defAddress, defPort);
        }
    }

    /**
     * This overload encodes with String.getBytes(), the platform default charset, so for non-ASCII
     * keys the bytes depend on the JVM's default rather than on UTF-8.
     */
    public void setSkeyWifi(String key, String address, int port) {
        String keyCommand;
        if (null == key || key.trim().equals("")) {
            keyCommand = CmdConstant.SET_WSKEY + "OPEN,NONE\n";
        } else {
            keyCommand = CmdConstant.SET_WSKEY + "WPA2PSK,TKIPAES," + key + "\n";
        }
        socketConnector.send(keyCommand.getBytes(), address, port);
    }

    public void setSkeyWifi(String key){
        setSkeyWifi(key, defAddress, defPort);
    }

    public void queryLink(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.QUERY_LINKSTATUS), address, port);
    }

    /**
     * 重置模块
     */
    public void resetWifi(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.RESET_WIFI), address, port);
    }

    public void resetWifi() {
        resetWifi(defAddress, defPort);
    }

    /**
     * 重启模块
     */
    public void restartDevice(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.RESTART_DEVICE), address, port);
    }

    public void restartDevice() {
        restartDevice(defAddress, defPort);
    }

    public void queryAP(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.QUERY_AP), address, port);
    }

    public void queryAP() {
        queryAP(defAddress, defPort);
    }

    /**
     * Sends two datagrams, each followed by the connector's 100 ms pause. keyCommand is built
     * before the blank check, so a null key first yields the text null, which the check then
     * replaces with the open setting.
     */
    public void setAP(String ssid, String key) {
        String wifiCommand = CmdConstant.SET_AP + "11BGN" + "," + ssid + "," + "AUTO" + "\n";
        socketConnector.send(getBytes(wifiCommand), defAddress, defPort);
        String keyCommand = CmdConstant.SET_WAKEY + key + "\n";
        if (null == key || key.trim().equals("")) {
            keyCommand = "AT+WAKEY=OPEN,NONE\n";
        }
        socketConnector.send(getBytes(keyCommand), defAddress, defPort);
    }

    public void setAP(String mode, String ssid, String safe, String address, int port) {
        String wifiCommand = CmdConstant.SET_AP + mode + "," + ssid + "," + safe + "\n";
        socketConnector.send(getBytes(wifiCommand), address, port);
    }

    public void queryWAN(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.QUERY_WAN), address, port);
    }

    public void queryWAN() {
        queryWAN(defAddress, defPort);
    }

    public void setModeAP() {
        setModeAP(defAddress, defPort);
    }

    public void setModeAP(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.SET_MODE + "AP\n"), address, port);
    }

    public void setModeSTA() {
        setModeSTA(defAddress, defPort);
    }

    public void setModeSTA(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.SET_MODE + "STA\n"), address, port);
    }

    public void setFAPSTA(String address, int port) {
        socketConnector.send(getBytes(CmdConstant.FAPSTA), address, port);

    }

    public void searchPasswd(String address, int port) {
        byte[] bs = null;
        try {
            bs = CmdConstant.WAKEY.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        socketConnector.send(bs, address, port);
    }

    public void searchPasswd() {
        searchPasswd(defAddress, defPort);
    }
}
