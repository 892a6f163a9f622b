/*
 * Maps a LightEnum to the controller's three-byte device type and back again. Encoding always
 * yields {0x80, code, 0}, and decoding never checks bytes 0 and 2.
 */
package com.soldanix.relay.task;

import com.soldanix.relay.model.LightEnum;

/**
 * 灯类型与控制器 3 字节设备类型 {0x80, 类型码, 0} 互转。
 * 类型码：调光 0x11，色温 0x12，RGB 0x13，RGBW 0x14，RGB+色温 0x15；
 * 开关 0x16 是按顺序推出来的，代码里没有出处。
 */
public class IndexDataUtil {

    public static byte[] getDeviceType(LightEnum type) {
        byte code;
        switch (type) {
            case CCT_Lamp:
                code = 0x12;
                break;
            case RGB_Lamp:
                code = 0x13;
                break;
            case RGBW_Lamp:
                code = 0x14;
                break;
            case RGB_CCT_Lamp:
                code = 0x15;
                break;
            case ON_OFF:
                code = 0x16;
                break;
            // Dimmer and any unlisted value fall back to 0x11; a null type throws
            // NullPointerException at the switch.
            default:
                code = 0x11;
                break;
        }
        // Returns a new array on every call; for example, RGBW_Lamp gives {0x80, 0x14, 0x00}.
        return new byte[]{(byte) 0x80, code, 0};
    }

    /**
     * 读 deviceType[1]，不认识的类型返回 null
     */
    public static LightEnum getDeviceType(byte[] deviceType) {
        // The array needs at least two elements, or this throws ArrayIndexOutOfBoundsException;
        // for example, {0x80, 0x13, 0} gives RGB_Lamp.
        switch (deviceType[1]) {
            case 0x11:
                return LightEnum.Dimmer;
            case 0x12:
                return LightEnum.CCT_Lamp;
            case 0x13:
                return LightEnum.RGB_Lamp;
            case 0x14:
                return LightEnum.RGBW_Lamp;
            case 0x15:
                return LightEnum.RGB_CCT_Lamp;
            case 0x16:
                return LightEnum.ON_OFF;
            default:
                return null;
        }
    }
}
