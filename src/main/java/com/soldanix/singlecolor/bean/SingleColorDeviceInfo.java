/*
 * Shared controller state: mac, ip and the address learned from a scan reply.
 */
package com.soldanix.singlecolor.bean;

public class SingleColorDeviceInfo {

    public String mac;

    public String ip;

    public byte[] deAddress;
}
