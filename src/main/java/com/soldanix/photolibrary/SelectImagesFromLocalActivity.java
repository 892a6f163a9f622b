/*
 * Builds a three-column GridView in code, fills mPaths once in onCreate before the adapter is
 * attached, and shows each path as a square thumbnail through the Universal Image Loader
 * singleton. Paths come from a MediaStore image query. A plain scan of the public Pictures folder
 * runs only when that query yields nothing. A tap returns that cell's path and finishes.
 */
package com.soldanix.photolibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldanix.photolibrary.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机选一张图片：网格显示媒体库里的图片（没有时取 Pictures 文件夹），点一张返回 RESULT_OK，
 * extra "path" 为图片的绝对路径。返回键取消。
 */
public class SelectImagesFromLocalActivity extends Activity {
    private static final int COLUMNS = 3;
    private final List<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paths must be loaded before the adapter is set, because getCount reads mPaths directly
        // and the list is never reloaded afterwards.
        loadPaths();
        // The cell side is the screen width divided by the column count, for example 1080 px / 3 =
        // 360 px, so each cell is square.
        final int size = ScreenUtils.getScreenWidth(this) / COLUMNS;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the cell the grid hands back when it has one; only newly created views
                // get the size and centre-crop settings.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(SelectImagesFromLocalActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage("file://" + mPaths.get(position), imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("path", mPaths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(gridView);
    }

    private void loadPaths() {
        try {
            // Only the DATA column is requested, so getString(0) is the file path; DATE_ADDED DESC
            // puts the newest images first.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mPaths.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failing query, for example a SecurityException when storage permission is missing,
            // is only printed; mPaths keeps whatever rows were read before the failure.
            e.printStackTrace();
        }
        // This fallback lists only the top level of Pictures, not subfolders, and listFiles
        // returns null when the folder is missing or unreadable.
        if (mPaths.isEmpty()) {
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Matches by lower-cased extension, so IMG_1.JPG passes while photo.tiff is
                    // skipped.
                    if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
                        mPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
