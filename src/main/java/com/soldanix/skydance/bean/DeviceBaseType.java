/*
 * Base-type byte codes for controllers, plus display names for the four Wi-Fi kinds. Each plain
 * code sets one low bit (1, 2 or 4). Each _WIFI code adds 0b01000000 to one of them; for example,
 * 64 + 2 = 66 for SPI_WIFI.
 */
package com.soldanix.skydance.bean;

/**
 * 设备基本类型
 */

public class DeviceBaseType {

    public static final byte DEVICE_BASE_TYPE_NORMAL = Byte.MIN_VALUE;              //-128         0b10000000（normal）

    public static final byte DEVICE_BASE_TYPE_DMX = 0b00000100;                     // 4
    public static final byte DEVICE_BASE_TYPE_PWD = 0b00000001;                     // 1
    public static final byte DEVICE_BASE_TYPE_SPI = 0b00000010;                     // 2

    /**
     * -128 >> 1 is an arithmetic shift that copies the sign bit, so 0b10000000 becomes 0b11000000,
     * which casts back to -64.
     */
    public static final byte DEVICE_BASE_TYPE_WIFI_RELAY = (byte) (DEVICE_BASE_TYPE_NORMAL >> 1);//-64  0b11000000（relay）
    public static final byte DEVICE_BASE_TYPE_SPI_WIFI = 0b01000010;  // 66
    public static final byte DEVICE_BASE_TYPE_PWD_WIFI = 0b01000001;  // 65
    public static final byte DEVICE_BASE_TYPE_DMX_WIFI = 0b01000100;  // 68


    public static final String DEVICE_BASE_TYPE_WIFI_RELAY_CONTROLLER_NAME = "WiFi-Relay";
    public static final String DEVICE_BASE_TYPE_SPI_WIFI_CONTROLLER_NAME = "WiFi-SPI";
    public static final String DEVICE_BASE_TYPE_PWD_WIFI_CONTROLLER_NAME = "WiFi-CV4";
    public static final String DEVICE_BASE_TYPE_DMX_WIFI_CONTROLLER_NAME = "WiFi-DMX";


}
