/*
 * Holds five Wi-Fi fields taken by position from a string array.
 */
package com.soldanix.skydance.bean;

public class WifiInfo {
    public String Channel;
    public String SSID;
    public String BSSID;
    public String Security;
    public String Indicator;

    /**
     * strs needs at least five elements: index 0 becomes Channel and index 4 becomes Indicator.
     */
    public WifiInfo(String[] strs){
        this.Channel = strs[0];
        this.SSID = strs[1];
        this.BSSID = strs[2];
        this.Security = strs[3];
        this.Indicator = strs[4];
    }
}
