/*
 * Lets the user replace the picture of one light from the shared ApplicationUtil.mLight list,
 * chosen by an index passed in the intent. Tapping an action in the list row opens either a
 * gallery picker or the camera, and both paths go through the crop screen. The crop result is
 * saved as a PNG named from the light's zone id and ApplicationUtil.getImgMacName(). That path is
 * then written into the light as a file URL, its row is refreshed and the light is saved through
 * ApplicationUtil.saveLight. Touch dispatch and a delayed handler message keep the soft keyboard
 * hidden unless the user taps inside the focused text field.
 */
package com.soldanix.relay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.soldanix.photolibrary.SelectImagesFromLocalActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.EditLightRecyclerView;
import com.soldanix.relay.view.TypeRecyclerView;
import com.soldanix.relay.view.dialog.DialogFragmentHelp;
import com.soldanix.wifirelay.R;
import com.me.croplibrary.ClipImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditLightActivity extends BaseActivity{
    private static final String TAG = "EditLightActivity";
    /**
     * The extra carries an int index into ApplicationUtil.mLight, not a Light object, and a
     * missing extra reads as 0.
     */
    public static final String PUT_EXTRA_KEY_LIGHT = "PUT_EXTRA_KEY_LIGHT";
    private TitleView mTitleView;
    private EditLightRecyclerView mView;
    private TypeRecyclerView mTypeView;

    private Light mLight;
    /**
     * Written on every item click and read only in the crop branch of onActivityResult, where it
     * picks the row to refresh.
     */
    private int mIndex;//将要设置图片的位置

    /**
     * Glide's clearDiskCache must run off the main thread. This single worker runs queued clears
     * one after another.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    //异步清除GLIDE的缓存
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Glide.get(mContext).clearDiskCache();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_light);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        mTitleView = (TitleView) findViewById(R.id.activity_edit_light_titleview);
        mTitleView.setOnRightImageClickListener(onRightImageClickListener);
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mView = (EditLightRecyclerView) findViewById(R.id.activity_edit_light_recycler);
        mView.setOnClickItemListener(onClickItemListener);

        List<Light> data = new ArrayList<Light>();
        // Only the light at this index goes into the list view, so the screen edits exactly one
        // light. The index has to lie within ApplicationUtil.mLight's bounds.
        int index = getIntent().getIntExtra(PUT_EXTRA_KEY_LIGHT,0);
        if (ApplicationUtil.mLight != null && ApplicationUtil.mLight.size() > 0){
            mLight = ApplicationUtil.mLight.get(index);
            data.add(mLight);
        }
        mView.setData(data);
        mTypeView = (TypeRecyclerView) findViewById(R.id.activity_edit_light_recycler_type);

        // When ApplicationUtil.mLight is null or empty there is no light to edit, and the screen
        // closes.
        if (data.isEmpty()) {
            finish();
            return;
        }
        mTypeView.setData(data.get(0));

        // The message is handled 100 ms later on the main thread, so the keyboard is hidden after
        // the first layout pass and not during onCreate.
        hideInputKeyBoardHandler.sendEmptyMessageDelayed(0,100);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, so one tap outside the focused EditText clears its focus
        // and hides the keyboard. The event still reaches super, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (v != null && imm.isActive()&&v!=null) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The result is true only when the focused view is an EditText and the raw touch point lies
     * outside its rectangle, with edges counting as outside. Example: a field at left 20, top 100,
     * size 200x50 has right 220 and bottom 150, so a touch at (220, 120) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on a view that is not an EditText, never hides the keyboard here.
        return false;
    }

    /**
     * Uses the list view's window token rather than the focused view's, so it works even when
     * nothing holds focus.
     */
    private void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
        }
    }
    /**
     * The no-argument constructor binds the handler to the creating thread's looper, here the main
     * thread. Any message, whatever its what value, triggers the hide.
     */
    Handler hideInputKeyBoardHandler = new Handler(){//延时隐藏软键盘
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideInputKeyBoard();
        }
    };

    private TitleView.OnRightImageClickListener onRightImageClickListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View v) {
            new DialogFragmentHelp().show(getFragmentManager(),TAG);
        }
    };

    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            onBackPressed();
        }
    };

    /**
     * itemIndex is the row and index is the action inside it: 0 opens the gallery, 1 opens the
     * camera, and other values only record the row.
     */
    private EditLightRecyclerView.OnClickItemListener  onClickItemListener = new EditLightRecyclerView.OnClickItemListener() {
        @Override
        public void onClickItem(int itemIndex, int index) {
            mIndex = itemIndex;
            if (index == 0){
                onPhoto();
            }else if (index == 1){
                onCamera();
            }
        }
    };
    private static final int PHOTO_REQUEST_CODE = 102;
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int CROP_REQUEST_CODE = 103;

    /**
     * The picker does not open when checkAppPermission returns false.
     */
    private void onPhoto(){
        if (checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Intent intent = new Intent(mContext, SelectImagesFromLocalActivity.class);
            intent.putExtra("type",false);
            startActivityForResult(intent,PHOTO_REQUEST_CODE);
        }
    }
    /**
     * The camera branch of onActivityResult reads the shot from Constant.DOCUMENT_IMAGE +
     * "userTemp.jpg", so this flow depends on the capture landing at that path.
     */
    private void onCamera(){
        if (checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Intent intent = UtilImge.takeImage();
            startActivityForResult(intent,CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Results other than RESULT_OK skip every branch, including the cache clearing, but still
        // reach super.
        if(resultCode==Activity.RESULT_OK){
            // The memory cache is cleared right away on the main thread, while the disk clear is
            // queued on the background executor.
            Glide.get(mContext).clearMemory();
            singleThreadPool.execute(runnable);

            switch (requestCode){
                case PHOTO_REQUEST_CODE:
                    // The gallery picker returns its chosen file under "path". Both sources are
                    // cropped into Constant.DOCUMENT_CORP_NAME.
                    String photoPath = data.getStringExtra("path");
                    startCropImageActivity(photoPath, Constant.DOCUMENT_CORP_NAME);
                    break;
                case CAMERA_REQUEST_CODE:
                    //拍摄
                    Bitmap bm = UtilImge.getimage(Constant.DOCUMENT_IMAGE + "userTemp.jpg");
                    // The captured bitmap is saved again as "A.jpg", and the returned path is what
                    // the crop screen opens.
                    String cameraPath = UtilImge.savePhotoToLocal(bm,"A.jpg");
                    startCropImageActivity(cameraPath, Constant.DOCUMENT_CORP_NAME);
                    break;
                case CROP_REQUEST_CODE:
                    Bitmap cropImage = UtilImge.getimage(Constant.DOCUMENT_CORP_NAME);
                    // Shared counter, incremented once per crop result.
                    Constant.signature++;
                    String imgMac = ApplicationUtil.getImgMacName();
                    // Example: zone id 5 and a mac name X give the file "5X.png". Any existing
                    // file with that name is deleted before the new one is saved.
                    String fileName = mLight.getZoneId() + imgMac;
                    // A failed delete is only logged, and saving still goes ahead.
                    try {
                        String deleteFile = Constant.DOCUMENT_IMAGE + fileName + ".png";
                        File file = new File(deleteFile);
                        UtilImge.deleteFile(file);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    String pic_path = UtilImge.savePhotoToLocal(cropImage,fileName + ".png");
                    if(pic_path!=null && pic_path .trim().length()>0){
                        mLight.setImgUrl("file://"+ pic_path);
                        mView.updatePosition(mIndex);
                        ApplicationUtil.saveLight(mLight);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void startCropImageActivity(String path, String fileName) {
        // The crop screen reports back under CROP_REQUEST_CODE, which routes its output to the
        // crop branch above.
        ClipImageActivity.startActivity(this, path, CROP_REQUEST_CODE,fileName);
    }
}
