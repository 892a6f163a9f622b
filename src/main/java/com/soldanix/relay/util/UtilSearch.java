/*
 * Collects songs whose names contain a case-insensitive substring into a new list, keeping the
 * input order.
 */
package com.soldanix.relay.util;

import com.soldanix.relay.model.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲搜索
 */
public class UtilSearch {

    /**
     * 名称含 key（不分大小写）的歌曲，返回原来的对象
     */
    public static List<Music> searchMusicDataList(String key, List<Music> musics) {
        List<Music> list = new ArrayList<>();
        if (musics == null || key == null) {
            return list;
        }
        // An empty key matches every song with a non-null name; both sides are lower-cased with
        // the default locale.
        String k = key.toLowerCase();
        for (Music music : musics) {
            if (music.getName() != null && music.getName().toLowerCase().contains(k)) {
                list.add(music);
            }
        }
        return list;
    }
}
