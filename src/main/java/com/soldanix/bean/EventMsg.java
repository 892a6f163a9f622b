/*
 * Holds one reply's type code and raw bytes; setBytes and getBytes pass the same array reference
 * on, without copying it.
 */
package com.soldanix.bean;

/**
 * 控制器回复的数据，经 EventBus 传递
 */
public class EventMsg {
    private int type;
    private byte[] bytes;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
