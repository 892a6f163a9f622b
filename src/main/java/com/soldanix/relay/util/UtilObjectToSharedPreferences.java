package com.soldanix.relay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 把可序列化对象存入 SharedPreferences（Java 序列化 + Base64），按 key 读回。
 * 读过或存过的对象留在内存里，同一 key 再读时返回同一个对象，所以改了读回的列表再读也不会丢。
 */
public class UtilObjectToSharedPreferences {
    private static final String SP_NAME = "objects";
    private static final Map<String, Object> cache = new HashMap<>();
    private static Context cacheContext;

    public static synchronized void saveObject(Context context, String key, Object obj) {
        checkContext(context);
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        if (obj == null) {
            cache.remove(key);
            editor.remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
            cache.put(key, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回存过的对象；没有或数据损坏时返回 null
     */
    public static synchronized Object readObject(Context context, String key) {
        checkContext(context);
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        try {
            String str = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
            if (str == null) {
                return null;
            }
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            cache.put(key, obj);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 应用换了（进程重启、测试）时内存里的对象作废
    private static void checkContext(Context context) {
        Context app = context.getApplicationContext();
        if (app != cacheContext) {
            cache.clear();
            cacheContext = app;
        }
    }
}
