package com.soldanix.relay.model;

import com.soldanix.skydance.bean.WifiInfo;

/**
 * Old name of {@link WifiInfo} (one scanned WiFi network); it is that class.
 */
public class WifiBean extends WifiInfo {

    /**
     * It only forwards the constructor and adds no fields or behaviour.
     */
    public WifiBean(String[] strs) {
        super(strs);
    }
}
