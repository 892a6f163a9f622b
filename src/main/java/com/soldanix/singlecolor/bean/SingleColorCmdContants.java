/*
 * Frame parameters for the single-color protocol, written over the base CmdContants defaults in
 * the constructor.
 */
package com.soldanix.singlecolor.bean;

import com.soldanix.bean.base.CmdContants;

public class SingleColorCmdContants extends CmdContants {

    /** 发现设备 0x11 */
    public static byte CMD_DEVICE_SCAN = 0x11;

    /** 灯扫描下发 0x12 */
    public static byte CMD_LAMP_SCAN = 0x12;

    /** 灯测试 0x13 */
    public static byte CMD_LAMP_TEST = 0x13;

    /** 灯设置 0x14 */
    public static byte CMD_LAMP_LIGHT_SETTING = 0x14;

    /** 定时设置 0x15 */
    public static byte CMD_TIMING_SETTING = 0x15;

    /** 时间校准 0x16 */
    public static byte CMD_TIME_CHECK = 0x16;

    /** 读取主灯分组信息 0x17 */
    public static byte CMD_READ_MAIN_LAMP_DISTRIBUTION_INFO = 0x17;

    /** 读取主灯亮度信息 0x18 */
    public static byte CMD_READ_MAIN_LAMP_BRIGHTNESS_INFO = 0x18;

    public SingleColorCmdContants() {
        super();
        HEAD_BYTE = new byte[]{(byte)0xAA, (byte)0xEE};
        TAIL_BYTE = new byte[]{(byte)0xEA};
        // Eleven fixed bytes: two head, frame number, three address, type, length, two CRC and one
        // tail, matching SingleColorCmdImpl.toByteArray.
        CMD_FRAME_BASE_SIZE = 11;
        SEND_WAIT_MILLISECOND = 100L;
        isUseTcp = false;
        // Length sits at index 7 in one byte, as SingleColorCmdBuilder.fromByteArray reads it.
        CMD_LENGTH_BYTE_INDEX = 7;
        CMD_LENGTH_BYTE_SIZE = 1;
    }
}
