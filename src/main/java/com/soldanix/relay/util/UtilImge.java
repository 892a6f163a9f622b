/*
 * Handles image files under Constant.DOCUMENT_IMAGE. It builds a camera Intent that writes one
 * fixed temporary file, decodes images shrunk by a power-of-two sample, and writes bitmaps back as
 * JPEG or PNG. Paths here are DOCUMENT_IMAGE joined directly to a file name, so DOCUMENT_IMAGE
 * must end with a separator for files to land inside it.
 */
package com.soldanix.relay.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.soldanix.relay.base.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件工具：拍照、读取（缩小）、保存到 Constant.DOCUMENT_IMAGE、判断存在、删除
 */
public class UtilImge {
    private static final int MAX_SIZE = 1024;//读取时长边不超过的像素

    /**
     * 拍照 Intent，照片写到 DOCUMENT_IMAGE + "userTemp.jpg"
     */
    public static Intent takeImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 允许 Intent 里带 file:// 地址
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // Creates the folder first so the camera app has a place to write; mkdirs simply returns
        // false if the folder already exists.
        new File(Constant.DOCUMENT_IMAGE).mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture targets the same userTemp.jpg, so a new photo replaces the previous one.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.DOCUMENT_IMAGE + "userTemp.jpg")));
        return intent;
    }

    /**
     * 按比例缩小读取图片，文件不存在返回 null
     */
    public static Bitmap getimage(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills in only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit. For 4000x3000, 2000 is still over 1024 and 1000
        // fits, so a sample of 4 gives about 1000x750. For an undecodable file both sizes are -1,
        // the loop is skipped, and the second decode returns null.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 保存到 DOCUMENT_IMAGE + fileName，返回绝对路径，失败返回 null
     */
    public static String savePhotoToLocal(Bitmap bm, String fileName) {
        if (bm == null || fileName == null) {
            return null;
        }
        File file = new File(Constant.DOCUMENT_IMAGE + fileName);
        // Creates DOCUMENT_IMAGE, and any subfolder named in fileName, before writing.
        file.getParentFile().mkdirs();
        // The format follows the name: only a .png suffix, in any case, gives PNG, and everything
        // else is JPEG; PNG ignores the quality value of 90.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(format, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 用时间命名保存，每次都是新文件（图片缓存按地址缓存）
     */
    public static String savePhotoToLocal(Bitmap bm) {
        // Two saves within the same millisecond produce the same name, so the second overwrites
        // the first.
        return savePhotoToLocal(bm, System.currentTimeMillis() + ".jpg");
    }

    /**
     * path 可带 file:// 前缀
     */
    public static boolean isExists(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path).exists();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // The result of delete is ignored; a directory is removed only if it is empty.
            file.delete();
        }
    }
}
