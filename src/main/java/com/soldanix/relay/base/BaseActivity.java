/*
 * Shared base for activities: each instance registers with the ActivityContainer singleton in
 * onCreate and leaves it in onDestroy, and offers checkAppPermission to gate features on a runtime
 * permission. When the permission is held, or the device runs below Android M, the check creates
 * the DOCUMENT_ROOT and DOCUMENT_IMAGE folders; otherwise it asks for that one permission under
 * its own request code. onRequestPermissionsResult maps each code back, re-running the check on a
 * grant or, on denial, opening a dialog whose right button leads to this app's system settings
 * page.
 */
package com.soldanix.relay.base;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.wifirelay.R;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Set to this in onCreate, so it is null before then and checkAppPermission must not be called
     * earlier.
     */
    protected Context mContext;//上下文

    //存储权限相关
    protected static final int KEY_CODE_WRITE_EXTERNAL_STORAGE = 101;
    protected static final int KEY_CODE_READ_EXTERNAL_STORAGE = 102;
    public static final int KEY_CODE_CAMERA = 103;
    public static final int KEY_CODE_RECORD_AUDIO = 104;
    /**
     * Used for the two-permission storage request made when a folder cannot be created; no case in
     * onRequestPermissionsResult matches 1, so its result reaches the default branch and nothing
     * more runs.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with removeActivity in onDestroy, so each registered instance is removed again
        // when it is destroyed.
        ActivityContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityContainer.getInstance().removeActivity(this);
    }

    /**
     * Returns true when the caller may go on and false when a permission request has just been
     * started; on true the folders have also been attempted. checkSelfPermission yields
     * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so ">= 0" means granted. If a mkdirs call
     * fails, the storage request is fired and the result is still true.
     */
    public boolean checkAppPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(permission) >= 0) {
                File appPath = new File(Constant.DOCUMENT_ROOT);
                boolean appSuccess = true;
                // An existing folder is left alone and counts as success; mkdirs returns false
                // only when creation fails.
                if (!appPath.exists()) {
                    appSuccess = appPath.mkdirs();
                }
                File imagePath = new File(Constant.DOCUMENT_IMAGE);
                boolean imageSuccess = true;
                if (!imagePath.exists()) {
                    imageSuccess = imagePath.mkdirs();
                }
                if (appSuccess && imageSuccess) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    return true;
                }
            } else {
                // A permission outside the four cases keeps -1, so no request is sent and false
                // comes back with nothing pending; for example CAMERA maps to 103 and RECORD_AUDIO
                // to 104.
                int keyCode = -1;
                switch (permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        keyCode = KEY_CODE_WRITE_EXTERNAL_STORAGE;
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        keyCode = KEY_CODE_READ_EXTERNAL_STORAGE;
                        break;
                    case Manifest.permission.CAMERA:
                        keyCode = KEY_CODE_CAMERA;
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        keyCode = KEY_CODE_RECORD_AUDIO;
                        break;
                }
                if (keyCode >= 0) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, keyCode);
                }
                return false;
            }
        } else {
            // Below M, permissions are granted at install time, so only the folders are prepared.
            File appPath = new File(Constant.DOCUMENT_ROOT);
            boolean appSuccess = true;
            if (!appPath.exists()) {
                appSuccess = appPath.mkdirs();
            }
            File imagePath = new File(Constant.DOCUMENT_IMAGE);
            boolean imageSuccess = true;
            if (!imagePath.exists()) {
                imageSuccess = imagePath.mkdirs();
            }
            if (appSuccess && imageSuccess) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant counts only when the first result is PERMISSION_GRANTED; an empty grantResults
        // array, as from an interrupted request, is handled as a denial and opens the settings
        // dialog.
        switch (requestCode) {
            case KEY_CODE_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission now held, the check creates the folders; its return
                    // value is ignored here.
                    checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            }

            case KEY_CODE_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            }
            case KEY_CODE_CAMERA: {
                if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // The camera denial shows the camera string as the dialog text, where the
                    // other denials show no_permissions.
                    showSetPermission(getResources().getString(R.string.camera));
                }
                break;
            }
            case KEY_CODE_RECORD_AUDIO: {

                if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAppPermission(Manifest.permission.RECORD_AUDIO);
                } else {
                    showSetPermission(getResources().getString(R.string.no_permissions));
                }
                break;
            }
            default:
                break;
        }


    }

    // 显示去应用设置界面的对话框
    private void showSetPermission(String content) {
        // The left button is hidden and the right one labelled with the setting string, so the
        // dialog offers one action, handled by storageListener.
        DialogFragmentLeftRight dialogFragment = new DialogFragmentLeftRight();
        dialogFragment.show(getFragmentManager(), TAG, storageListener, content);
        dialogFragment.setLeftVisibility(false);
        dialogFragment.setRightText(getResources().getString(R.string.setting));
    }

    /**
     * Shared by every dialog from showSetPermission: the right click dismisses it and opens the
     * app settings; the left click does nothing.
     */
    private DialogFragmentLeftRight.DialogFragmentLeftRightListener storageListener = new DialogFragmentLeftRight.DialogFragmentLeftRightListener() {
        @Override
        public void onClickRight(DialogFragment dialog) {
            dialog.dismiss();
            startAppSetting();
        }

        @Override
        public void onClickLeft(DialogFragment dialog) {

        }
    };

    private void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" scheme URI built from getPackageName selects this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Started for a result under KEY_CODE_WRITE_EXTERNAL_STORAGE; this class has no
        // onActivityResult override, so returning from settings runs nothing here.
        startActivityForResult(intent, KEY_CODE_WRITE_EXTERNAL_STORAGE);
    }


}
