/*
 * Fixed table linking each LampType to a two-byte code: a controller base type and a device
 * subtype. Lookups go in both directions. The constructor is private, so the only instances are
 * the 28 entries in lamps. parseLamp(LampType) returns the entry for a type, and parseLamp(byte[])
 * returns the entry whose two bytes match. No two entries share a byte pair, and each LampType
 * appears exactly once, so every lookup has at most one match and table order never changes the
 * result.
 */
package com.soldanix.skydance.bean;

public class Lamp {

    /**
     * Every constant has exactly one row in lamps, so parseLamp(LampType) finds every non-null
     * value.
     */
    public enum LampType {
        DIM_WiFi_Relay,
        DIM_WiFi_CV4,
        DIM2_WiFi_Relay,
        DIM2_WiFi_CV4,
        DIM3_WiFi_Relay,
        DIM3_WiFi_CV4,
        DIM4_WiFi_Relay,
        DIM4_WiFi_CV4,
        DIM5_WiFi_Relay,

        DIM8_WiFi_Relay,
        DIM12_WiFi_Relay,
        DIM16_WiFi_Relay,
        DIM24_WiFi_Relay,

        WW_NW_WiFi_Relay,
        WW_NW_WiFi_CV4,

        WW_NW_CW_WiFi_Relay,
        WW_NW_CW_WiFi_CV4,

        RGB_WiFi_Relay,
        RGB_WiFi_CV4,
        RGBW_WiFi_Relay,
        RGBW_WiFi_CV4,
        RGB_WW_NW_WiFi_Relay,

        RGBm_SPI_WiFi_Relay,
        RGBm_DMX_WiFi_Relay,
        RGBm_SPI_WiFi_SPI,
        RGBm_DMX_WiFi_DMX,
        DIMm_SPI_WiFi_SPI,
        DIMm_DMX_WiFi_DMX,

    }


    private LampType lampType;
    /**
     * Element 0 is the base type and element 1 is the subtype. getByteInfo returns this same
     * array, so writing to it changes what parseLamp(byte[]) matches for this entry.
     */
    private byte[] byteInfo;

    private Lamp(LampType lampType, byte controllerType, byte deviceSubType) {
        this.lampType = lampType;
        this.byteInfo = new byte[]{controllerType, deviceSubType};
    }

    public LampType getLampType() {
        return lampType;
    }

    public byte[] getByteInfo() {
        return byteInfo;
    }


    /**
     * Lookups compare raw bytes. Rows whose base is a literal (9, -126, -124) match only that
     * exact byte value. For example, {65, 1} gives DIM_WiFi_CV4 and {1, 1} gives DIM_WiFi_Relay.
     */
    private static Lamp[] lamps = new Lamp[]{

            new Lamp(LampType.DIM_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_DIM),
            new Lamp(LampType.DIM_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_DIM),
            new Lamp(LampType.DIM2_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_DIM2),
            new Lamp(LampType.DIM2_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_DIM2),
            new Lamp(LampType.DIM3_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_DIM3),
            new Lamp(LampType.DIM3_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_DIM3),
            new Lamp(LampType.DIM4_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_DIM4),
            new Lamp(LampType.DIM4_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_DIM4),
            new Lamp(LampType.DIM5_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_DIM5),

            new Lamp(LampType.DIM8_WiFi_Relay, (byte) 9, DeviceSubType.DEVICE_SUB_TYPE_DIM8),
            new Lamp(LampType.DIM12_WiFi_Relay, (byte) 9, DeviceSubType.DEVICE_SUB_TYPE_DIM12),
            new Lamp(LampType.DIM16_WiFi_Relay, (byte) 9, DeviceSubType.DEVICE_SUB_TYPE_DIM16),
            new Lamp(LampType.DIM24_WiFi_Relay, (byte) 9, DeviceSubType.DEVICE_SUB_TYPE_DIM24),

            new Lamp(LampType.WW_NW_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_WW_NW),
            new Lamp(LampType.WW_NW_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_WW_NW),

            new Lamp(LampType.WW_NW_CW_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_WW_NW_CW),
            new Lamp(LampType.WW_NW_CW_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_WW_NW_CW),


            new Lamp(LampType.RGB_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_RGB),
            new Lamp(LampType.RGB_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_RGB),
            new Lamp(LampType.RGBW_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_RGBW),
            new Lamp(LampType.RGBW_WiFi_CV4, DeviceBaseType.DEVICE_BASE_TYPE_PWD_WIFI, DeviceSubType.DEVICE_SUB_TYPE_RGBW),
            new Lamp(LampType.RGB_WW_NW_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_PWD, DeviceSubType.DEVICE_SUB_TYPE_RGB_WW_NW),


            new Lamp(LampType.RGBm_SPI_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_SPI, DeviceSubType.DEVICE_SUB_TYPE_RGBM_SPI),
            new Lamp(LampType.RGBm_DMX_WiFi_Relay, DeviceBaseType.DEVICE_BASE_TYPE_DMX, DeviceSubType.DEVICE_SUB_TYPE_RGBM_DMX),
            new Lamp(LampType.RGBm_SPI_WiFi_SPI, (byte) -126, DeviceSubType.DEVICE_SUB_TYPE_RGBM_SPI),
            new Lamp(LampType.RGBm_DMX_WiFi_DMX, (byte) -124, DeviceSubType.DEVICE_SUB_TYPE_RGBM_DMX),
            new Lamp(LampType.DIMm_SPI_WiFi_SPI, (byte) -126, DeviceSubType.DEVICE_SUB_TYPE_DIMM_SPI),
            new Lamp(LampType.DIMm_DMX_WiFi_DMX, (byte) -124, DeviceSubType.DEVICE_SUB_TYPE_DIM_DMX),
    };


    /**
     * Linear search over the table; returns null for a null argument.
     */
    public static Lamp parseLamp(LampType lampType) {
        if (lampType == null) {
            return null;
        }
        for (Lamp lamp : lamps) {
            if (lamp.getLampType() == lampType) {
                return lamp;
            }
        }
        return null;
    }

    /**
     * Only the first two bytes are compared, and any extra bytes are ignored. An array shorter
     * than two bytes throws ArrayIndexOutOfBoundsException. {2, 49} gives RGBm_SPI_WiFi_Relay and
     * {4, 49} gives RGBm_DMX_WiFi_Relay, so the base byte settles the shared subtype. An unknown
     * pair returns null.
     */
    public static Lamp parseLamp(byte[] byteInfo) {
        if (byteInfo == null) {
            return null;
        }
        for (Lamp lamp : lamps) {
            if (lamp.getByteInfo()[0] == byteInfo[0] && lamp.getByteInfo()[1] == byteInfo[1]) {
                return lamp;
            }
        }
        return null;
    }
}
