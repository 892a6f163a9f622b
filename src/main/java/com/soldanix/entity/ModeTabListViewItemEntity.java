/*
 * Serializable bean for one STEP list row: an id, hold and fade times stored as strings, and a
 * list of per-cell brightness entries.
 */
package com.soldanix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: STEP页面ListView的条目实体类 </p>
 */
public class ModeTabListViewItemEntity implements Serializable {
	private static final long serialVersionUID = 1804429577956777683L;
	private int id;
	/**
	 * 保持时间
	 */
    private String holdTime;
    /**
     * 渐变时间
     */
    private String fadeTime;
    /**
     * Stays null until setList is called, because neither constructor creates it. The list is kept
     * by reference, so changes the caller makes after setList show through getList.
     */
    private List<ModeDialogSingleGridViewItemEntity> list;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<ModeDialogSingleGridViewItemEntity> getList() {
		return list;
	}
	public void setList(List<ModeDialogSingleGridViewItemEntity> list) {
		this.list = list;
	}
	public String getHoldTime() {
		return holdTime;
	}
	public void setHoldTime(String holdTime) {
		this.holdTime = holdTime;
	}
	public String getFadeTime() {
		return fadeTime;
	}
	public void setFadeTime(String fadeTime) {
		this.fadeTime = fadeTime;
	}
	public ModeTabListViewItemEntity(int id, String holdTime, String fadeTime) {
		this.id = id;
		this.holdTime = holdTime;
		this.fadeTime = fadeTime;
	}
	public ModeTabListViewItemEntity() {
	}
}
