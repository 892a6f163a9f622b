/*
 * Mutable, serializable record of one controller timer, with its weekday flags, an on/off state,
 * and start and end times kept both as int hour and minute pairs and as strings. No setter checks
 * or derives anything, so callers must keep the int fields and the string fields consistent with
 * each other.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * 控制器的一个定时（1..10）
 */
public class TimerEntity implements Serializable {
    /**
     * Java serialization compares this fixed id when reading back a stored TimerEntity, so
     * changing it makes copies serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int count;
    /**
     * A new entity starts with seven false flags; setDays stores the given array reference, so its
     * length is whatever the caller passes.
     */
    private boolean[] days = new boolean[7];
    private boolean shouldMove2Next;
    private boolean onOff;
    /**
     * The hour and minute fields are plain ints, and this class enforces no 0..23 or 0..59 range
     * on them.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private String event;
    /**
     * These strings are stored apart from the int time fields and are not recomputed when those
     * change.
     */
    private String timeFrom;
    private String timeTo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean[] getDays() {
        return days;
    }

    public void setDays(boolean[] days) {
        this.days = days;
    }

    public boolean isShouldMove2Next() {
        return shouldMove2Next;
    }

    public void setShouldMove2Next(boolean shouldMove2Next) {
        this.shouldMove2Next = shouldMove2Next;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }
}
