/*
 * saveObject turns an object into a Base64 string in the private "objects" preferences file, and
 * readObject turns it back; both are keyed by the caller's string. Writes use apply, so they reach
 * disk later but an immediate readObject in the same process already sees them. Failures are
 * printed and swallowed: a failed save keeps the old value, and a failed read returns null.
 */
package com.soldanix.relay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象存入 SharedPreferences（Java 序列化 + Base64），按 key 读回。
 */
public class UtilObjectToSharedPreferences {
    private static final String SP_NAME = "objects";

    public static void saveObject(Context context, String key, Object obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        // A null object deletes the key, so a later readObject returns null.
        if (obj == null) {
            editor.remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // obj and everything it references must be Serializable, or writeObject throws
            // NotSerializableException and nothing is stored.
            oos.writeObject(obj);
            oos.close();
            editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回存过的对象；没有或数据损坏时返回 null
     */
    public static Object readObject(Context context, String key) {
        try {
            String str = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
            if (str == null) {
                return null;
            }
            // Decodes with the same DEFAULT flags used to encode, so the line breaks that
            // encodeToString inserts are accepted.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
