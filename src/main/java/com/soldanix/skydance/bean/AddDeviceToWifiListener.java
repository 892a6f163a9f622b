/*
 * Callback APSettingMgr runs on its worker thread after restarting the device.
 */
package com.soldanix.skydance.bean;

public interface AddDeviceToWifiListener {
    void onAddDeviceToWifiCallback();
}
