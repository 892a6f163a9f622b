/*
 * Base for one command frame: send options read by Device, plus serialization to bytes.
 */
package com.soldanix.bean.base;

public abstract class Cmd {
    public byte cmdType;
    public int resendCount = 3;//默认重发三次
    public boolean isWaitingForResponse = true;
    public int frameNumber;
    public boolean isIgnoreSameCmd = false;

    public abstract byte[] toByteArray();
}
