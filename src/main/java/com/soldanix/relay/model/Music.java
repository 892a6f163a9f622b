/*
 * Serializable song entry, used for device song lists and for the playlist that MusicUtils saves
 * through Java serialization. choose is a mutable selection flag, and letters is set by callers
 * rather than derived from the name here.
 */
package com.soldanix.relay.model;

import java.io.Serializable;

/**
 * 一首歌曲：名称、文件路径、是否选中、索引字母（A~Z 或 #）
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private boolean choose;
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
