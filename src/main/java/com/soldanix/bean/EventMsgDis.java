/*
 * Plain holder for one link event: a signed type code and a Boolean disconnect flag that stays
 * null until setDis is called.
 */
package com.soldanix.bean;

/**
 * 链路活动：type > 0 为刚发出的命令，type < 0 为收到回复；dis 为 true 时强制断开
 */
public class EventMsgDis {
    private int type;
    private Boolean dis;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getDis() {
        return dis;
    }

    public void setDis(Boolean dis) {
        this.dis = dis;
    }
}
