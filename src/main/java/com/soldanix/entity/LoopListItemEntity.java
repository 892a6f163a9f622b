/*
 * Serializable bean describing one loop entry: its id and loop index, colour type and position,
 * style name, direction number, speed and run time. Fields are filled through setters or through
 * one of four constructors that each set a different subset of fields. Any field a constructor
 * leaves out keeps its default of zero or null.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * <p>Description: 循环的条目的封装实体</p>
 */
public class LoopListItemEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class changes, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 799677675092207334L;
	private int id;
    /**
     * 当前的循环序号
     */
    private int currentId;
    /**
     * 条目对应的颜色变化的类型：RGB、白光
     */
    private String colorType;
    /**
     * 模式条目对应的模式对应的颜色
     */
    private int colorPosition;
    /**
     * 样式名称
     */
    private String styleName;
    /**
     * 变化名称对应的号码值
     */
    private int directionNum;
    /**
     * 速度
     */
    private int speed;
    /**
     * 持续时间
     */
    private int runTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    public int getDirectionNum() {
        return directionNum;
    }

    public void setDirectionNum(int directionNum) {
        this.directionNum = directionNum;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    /**
     * Leaves every field at zero or null, so an entry can be built step by step with the setters.
     */
    public LoopListItemEntity() {
    }

    /**
     * Sets only id, colour type, colour position and style name; currentId, directionNum, speed
     * and runTime stay zero.
     */
    public LoopListItemEntity(int id, String colorType, int colorPosition, String styleName) {
        this.id = id;
        this.colorType = colorType;
        this.colorPosition = colorPosition;
        this.styleName = styleName;
    }

    /**
     * Same as the four-argument form, plus runTime; directionNum stays zero.
     */
    public LoopListItemEntity(int id,String colorType, int colorPosition, String styleName,int runTime) {
        this.id = id;
        this.colorType = colorType;
        this.colorPosition = colorPosition;
        this.styleName = styleName;
        this.runTime=runTime;
    }

    /**
     * Takes colorPosition before colorType, the reverse of the two constructors above, so callers
     * must match this order when passing arguments.
     */
    public LoopListItemEntity(int id, int colorPosition, String colorType, String styleName, int directionNum) {
        this.id = id;
        this.colorPosition = colorPosition;
        this.colorType = colorType;
        this.styleName = styleName;
        this.directionNum = directionNum;
    }
    /**
     * Adds runTime to the five-argument form. No constructor sets speed or currentId; those two
     * fields can only be set through their setters.
     */
    public LoopListItemEntity(int id, int colorPosition,  String colorType,String styleName, int directionNum,int runTime) {
        this.id = id;
        this.colorPosition = colorPosition;
        this.colorType = colorType;
        this.styleName = styleName;
        this.directionNum = directionNum;
        this.runTime=runTime;
    }
}
