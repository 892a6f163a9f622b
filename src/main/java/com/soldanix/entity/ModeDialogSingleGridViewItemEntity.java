/*
 * Serializable holder for one grid cell: an id, a brightness value and the matching slider
 * progress. The two values are stored separately and nothing here keeps them in step, so callers
 * must set both.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * <p>Description: 白光模式的  STEP 条目的 实体 </p>
 */
public class ModeDialogSingleGridViewItemEntity implements Serializable {
	private static final long serialVersionUID = 533899910461254742L;
	private int id;
	/**
	 * 亮度值
	 */
    private int brightnessValue;
    /**
     * 对应滑动条的进度
     */
    private int progressValue;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getBrightnessValue() {
		return brightnessValue;
	}
	public void setBrightnessValue(int brightnessValue) {
		this.brightnessValue = brightnessValue;
	}
	public int getProgressValue() {
		return progressValue;
	}
	public void setProgressValue(int progressValue) {
		this.progressValue = progressValue;
	}
	public ModeDialogSingleGridViewItemEntity(int id, int brightnessValue,
			int progressValue) {
		this.id = id;
		this.brightnessValue = brightnessValue;
		this.progressValue = progressValue;
	}
	/**
	 * Leaves id, brightness and progress at zero.
	 */
	public ModeDialogSingleGridViewItemEntity() {
	}
    
    
}
