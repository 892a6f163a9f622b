/*
 * Serializable bean for one RGB mode list entry, holding an id, a colour position number, a colour
 * type and a style name. It is filled either through the setters or through the four-argument
 * constructor.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * <p>Description: RGB模式的图形条目的实体</p>
 */
public class ModeRgbListViewItemEntity implements Serializable {
	private static final long serialVersionUID = 587795981221320316L;
	private int id;
    /**
     * 模式条目对应的模式对应的编号
     */
    private int colorPosition;
    /**
     * 条目对应的颜色：R、G、B、O
     */
    private String colorType;
    /**
     * 样式名称
     */
    private String styleName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getColorPosition() {
		return colorPosition;
	}
	public void setColorPosition(int colorPosition) {
		this.colorPosition = colorPosition;
	}
	public String getColorType() {
		return colorType;
	}
	public void setColorType(String colorType) {
		this.colorType = colorType;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	public ModeRgbListViewItemEntity() {
	}
	/**
	 * The parameter order is id, colorType, colorPosition, styleName, the same as the first
	 * LoopListItemEntity constructor rather than the order the fields are declared in.
	 */
	public ModeRgbListViewItemEntity(int id, String colorType,int colorPosition,  String styleName) {
		this.id = id;
		this.colorType = colorType;
		this.colorPosition = colorPosition;
		this.styleName = styleName;
	}
    
}
