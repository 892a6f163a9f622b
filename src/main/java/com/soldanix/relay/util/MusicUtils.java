/*
 * Collects songs from the device, keeps a chosen playlist in SharedPreferences under one key
 * through UtilObjectToSharedPreferences, and formats play times. getMusicData prefers MediaStore
 * audio flagged as music, sorted by title. It falls back to a top-level scan of the public Music
 * folder only when that query gives nothing. readMusic and saveMusic take their context from
 * ApplicationUtil, so that context must be ready before they run.
 */
package com.soldanix.relay.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 歌曲工具：手机里的歌曲、保存的播放列表、时间文字
 */
public class MusicUtils {
    private static final String SP_KEY_MUSIC = "SP_KEY_MUSIC";

    /**
     * 媒体库里的歌曲；媒体库没有时取音乐文件夹里的音频文件。不返回 null
     */
    public static List<Music> getMusicData(Context context) {
        List<Music> list = new ArrayList<>();
        try {
            // TITLE and DATA are requested in that order, so columns 0 and 1 are the name and the
            // path; IS_MUSIC != 0 leaves out audio not flagged as music, such as ringtones.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    music.setName(cursor.getString(0));
                    music.setPath(cursor.getString(1));
                    list.add(music);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.isEmpty()) {
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.toLowerCase().matches(".*\\.(mp3|m4a|aac|wav|ogg|flac)")) {
                        Music music = new Music();
                        // Uses the file name without its last extension, so song.live.mp3 becomes
                        // song.live; the regex guarantees there is a dot, so lastIndexOf never
                        // returns -1 here.
                        music.setName(name.substring(0, name.lastIndexOf('.')));
                        music.setPath(file.getAbsolutePath());
                        list.add(music);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 保存的播放列表，没有时为空列表
     */
    public static List<Music> readMusic() {
        // Each call deserializes the stored playlist again and wraps it in a new ArrayList, so
        // callers may change the result freely.
        Object obj = UtilObjectToSharedPreferences.readObject(ApplicationUtil.getContext(), SP_KEY_MUSIC);
        List<Music> list = new ArrayList<>();
        if (obj != null) {
            list.addAll((List<Music>) obj);
        }
        return list;
    }

    public static void saveMusic(List<Music> musics) {
        // A null list removes the key; otherwise an ArrayList copy is written, so the stored type
        // is always ArrayList, and every Music item must stay serializable.
        UtilObjectToSharedPreferences.saveObject(ApplicationUtil.getContext(), SP_KEY_MUSIC,
                musics == null ? null : new ArrayList<>(musics));
    }

    /**
     * 毫秒转 "m:ss"
     */
    public static String formatTime(int ms) {
        // Integer division drops leftover milliseconds: 125999 ms gives 125 s, shown as 2:05.
        // Minutes never roll into hours, so 3725000 ms shows 62:05; Locale.US keeps the digits
        // ASCII.
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
