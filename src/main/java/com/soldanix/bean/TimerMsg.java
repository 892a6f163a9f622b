/*
 * Carries timer results out of device frame parsing: a type code says what happened, timerData
 * holds the parsed timer entries and setSuccess reports whether a set operation worked.
 */
package com.soldanix.bean;

import com.soldanix.entity.TimerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备下数据解析时传递的定时信息
 */

public class TimerMsg {
    public static final int type_update = 1;//列表刷新
    public static final int type_update_set = 2;//设置完成

    public static final int type_update_have = 3;//有此列表返回
    public static final int type_update_end = 4;//列表刷新结束，无此列表返回

    /**
     * Holds one of the type_ constants above; the default 0 matches none of them.
     */
    private int type;
    /**
     * Starts as an empty list, so the getter does not return null unless the setter is given null;
     * the setter keeps the caller's list itself, not a copy.
     */
    private List<TimerEntity> timerData = new ArrayList<>();
    private boolean setSuccess;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<TimerEntity> getTimerData() {
        return timerData;
    }

    public void setTimerData(List<TimerEntity> timerData) {
        this.timerData = timerData;
    }

    public boolean isSetSuccess() {
        return setSuccess;
    }

    public void setSetSuccess(boolean setSuccess) {
        this.setSuccess = setSuccess;
    }
}
