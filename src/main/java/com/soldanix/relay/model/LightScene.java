package com.soldanix.relay.model;

import java.io.Serializable;

/**
 * 场景：8 个场景位之一，id 为 0~7，url 为图片地址（file://...）
 */
public class LightScene implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id picks one of the eight slots, 0~7; nothing here checks the range.
     */
    private int id;
    private String name;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
