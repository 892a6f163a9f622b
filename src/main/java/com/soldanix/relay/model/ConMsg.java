/*
 * Holds one integer status code; nothing here limits it to the three listed values.
 */
package com.soldanix.relay.model;

/**
 * 连接状态消息（EventBus）：1 灯列表已更新，2 连接流程完成，3 回到前台重连
 */
public class ConMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
