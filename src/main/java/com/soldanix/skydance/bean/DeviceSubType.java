/*
 * Subtype byte codes that Lamp pairs with a DeviceBaseType code to identify a lamp. The groups
 * share one value space: DIM_DMX and DIMM_SPI are both 17, and RGBM_DMX and RGBM_SPI are both 49.
 * A subtype byte alone therefore cannot tell a DMX lamp from an SPI one, so Lamp's byte lookup
 * compares both bytes.
 */
package com.soldanix.skydance.bean;

/**
 * 设备子类型
 */

public class DeviceSubType {

    /* pwd type */
    public static final byte DEVICE_SUB_TYPE_DIM = 0b00000001;                      //1
    public static final byte DEVICE_SUB_TYPE_DIM2 = 0b00000010;                     //2
    public static final byte DEVICE_SUB_TYPE_DIM3 = 0b00000011;                     //3
    public static final byte DEVICE_SUB_TYPE_DIM4 = 0b00000100;                     //4
    public static final byte DEVICE_SUB_TYPE_DIM5 = 0b00000101;                     //5
    public static final byte DEVICE_SUB_TYPE_DIM8 = 0b00001000;                     //8
    public static final byte DEVICE_SUB_TYPE_DIM12 = 0b00001011;                    //11
    public static final byte DEVICE_SUB_TYPE_DIM16 = 0b00001100;                    //12
    public static final byte DEVICE_SUB_TYPE_DIM24 = 0b00001101;                    //13

    public static final byte DEVICE_SUB_TYPE_WW_NW = 0b00010010;                    //18
    public static final byte DEVICE_SUB_TYPE_WW_NW_CW = 0b00100011;                 //35
    public static final byte DEVICE_SUB_TYPE_RGB = 0b00010011;                      //19
    public static final byte DEVICE_SUB_TYPE_RGBW = 0b00010100;                     //20
    public static final byte DEVICE_SUB_TYPE_RGB_WW_NW = 0b00010101;                //21

    /* dmx type */
    public static final byte DEVICE_SUB_TYPE_DIM_DMX = 0b00010001;                  //17

    /* spi type */
    public static final byte DEVICE_SUB_TYPE_DIMM_SPI = 0b00010001;                 //17


    /* dmx spi type */
    public static final byte DEVICE_SUB_TYPE_RGBM_DMX = 0b00110001;                 //49
    /**
     * This equals RGBM_DMX. Lamp lists it against base 2 (SPI) or -126, and lists RGBM_DMX against
     * 4 (DMX) or -124.
     */
    public static final byte DEVICE_SUB_TYPE_RGBM_SPI = 0b00110001;                 //49
}
