/*
 * Per-device protocol settings read by Device: frame header and trailer bytes, where the length
 * field sits and how it becomes a frame size, the pause between sends, and whether a TCP or UDP
 * socket is used.
 */
package com.soldanix.bean.base;

/**
 * 用于配置不同设备的常量
 */
public abstract class CmdContants {
    /**
     * 每条指令的头字节数据
     **/
    protected byte[] HEAD_BYTE = {(byte) 0x55, (byte) 0xaa, (byte) 0x5a, (byte) 0xa5, (byte) 0x7e};

    /**
     * 每条指令的尾字节数据
     **/
    protected byte[] TAIL_BYTE = {(byte) 0x7e};

    /**
     * 指令帧的基础长度
     **/
    protected int CMD_FRAME_BASE_SIZE = 20;

    /**
     * 每条命令发送时，等待的毫秒数
     **/
    protected long SEND_WAIT_MILLISECOND = 50;

    /**
     * 真实设备吧，upd发送需要每个设备发送之间间隔100ms
     **/
    protected long SEND_WAIT_MILLISECONDCONNECTED = 100;

    /**
     * 长度数据有几个字节
     **/
    protected int CMD_LENGTH_BYTE_SIZE = 2;

    /**
     * 表示长度的字节从第几个字节开始
     **/
    protected int CMD_LENGTH_BYTE_INDEX = 16;

    protected boolean isUseTcp = true;
}
