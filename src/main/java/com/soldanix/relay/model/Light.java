/*
 * Holds the state of one lamp as plain mutable fields: identity and display fields, its type, an
 * on flag, a controller and address, a zone, and channel and brightness values. Each getter
 * returns its field, and each setter stores its argument with no check or range. Instances are
 * Serializable, but the controller and edit flag are transient and are not written.
 */
package com.soldanix.relay.model;

import com.soldanix.skydance.bean.SkyDanceController;

import java.io.Serializable;

public class Light implements Serializable {
    private int id;
    private String name = "";
    /**
     * Defaults to Dimmer; setType stores any LightEnum, null included.
     */
    private LightEnum type = LightEnum.Dimmer;
    private String imgUrl;
    private boolean on;
    /**
     * Transient, so a deserialized Light has a null controller until setController is called
     * again.
     */
    private transient SkyDanceController controller;
    /**
     * Stored and returned as the same array reference, so changing the getter's result changes
     * this Light's value.
     */
    private byte[] desAddress;
    /**
     * LightComparator sorts lights by this value, highest first.
     */
    private int zoneId;

    /**
     * Starting values for a new instance: ww 255 with nw and cw 0, red 0, green 0 and blue 255,
     * and every progress field at 100. Deserialization does not run these initializers and
     * restores the written values instead.
     */
    private int progress = 100;
    private int ww = 255;
    private int nw = 0;
    private int cw = 0;
    private int red;
    private int green;
    private int blue = 255;
    private int progressRGB = 100;
    private int progressW = 100;
    private int progressCCT = 100;
    /**
     * Transient, so it is not written, and it reads false after deserialization.
     */
    private transient boolean isEdit = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public LightEnum getType() {
        return type;
    }

    public void setType(LightEnum type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgressRGB() {
        return progressRGB;
    }

    public void setProgressRGB(int progressRGB) {
        this.progressRGB = progressRGB;
    }

    public int getProgressW() {
        return progressW;
    }

    public void setProgressW(int progressW) {
        this.progressW = progressW;
    }

    public int getProgressCCT() {
        return progressCCT;
    }

    public void setProgressCCT(int progressCCT) {
        this.progressCCT = progressCCT;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public SkyDanceController getController() {
        return controller;
    }

    public void setController(SkyDanceController controller) {
        this.controller = controller;
    }

    public byte[] getDesAddress() {
        return desAddress;
    }

    public void setDesAddress(byte[] desAddress) {
        this.desAddress = desAddress;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getWw() {
        return ww;
    }

    public void setWw(int ww) {
        this.ww = ww;
    }

    public int getNw() {
        return nw;
    }

    public void setNw(int nw) {
        this.nw = nw;
    }

    public int getCw() {
        return cw;
    }

    public void setCw(int cw) {
        this.cw = cw;
    }
}
