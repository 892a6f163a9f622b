/*
 * Called once for each scan row APSettingMgr's receive listener accepts.
 */
package com.soldanix.skydance.bean;

public interface ScanWifiListener {
    void onScanWifiCallback(WifiInfo wifiInfo);
}
