/*
 * Edits one LightScene received as a serializable intent extra: its name through a text field, and
 * its picture through the gallery or the camera followed by cropping. In onCreate the activity
 * sets its result to the incoming intent, using a code also read from that intent. On back it puts
 * the edited scene into that same intent, so the caller gets the changes as result data. Name
 * edits apply on every keystroke, and a cropped picture is saved, stored on the scene as a file
 * URL and shown with ImageLoader. A one-time layout listener makes the picture and both picker
 * areas as tall as the picture is wide.
 */
package com.soldanix.relay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldanix.photolibrary.SelectImagesFromLocalActivity;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.util.UtilImge;
import com.soldanix.wifirelay.R;
import com.me.croplibrary.ClipImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditSceneActivity extends BaseActivity{
    private Context mContext;

    private TitleView mTitleView;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field does not clear the name. It falls back to the slot's default name, the
            // scene label plus the 1-based slot, e.g. id 3 gives "<scene> 4".
            if(s.toString().length() > 0){
                mLightScene.setName(s.toString());
            }else{
                mLightScene.setName(getResources().getString(R.string.scene)+" "+(mLightScene.getId()+1));
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };
    private EditText mTvName;

    private ImageView mImg;
    private View ll;
    private View photoLL,cameraLL;
    /**
     * The same Intent object serves as the result set in onCreate and as the carrier of the edited
     * scene when back is pressed.
     */
    private Intent mIntent;
    private LightScene mLightScene;

    private static final int PHOTO_REQUEST_CODE = 102;
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int CROP_REQUEST_CODE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        mContext = this;

        mTitleView = (TitleView) findViewById(R.id.fragment_edit_scene_titleview);
        mTitleView.setOnLeftImageClickListener(onBackClickListener);

        mImg = (ImageView) findViewById(R.id.fragment_edit_scene_img);
        mImg.addOnLayoutChangeListener(onLayoutChangeListener);

        ll = findViewById(R.id.fragment_edit_scene_ll);
        photoLL = findViewById(R.id.fragment_edit_scene_photo_ll);
        cameraLL = findViewById(R.id.fragment_edit_scene_camera_ll);

        mTvName = (EditText) findViewById(R.id.fragment_edit_scene_text);
        mTvName.addTextChangedListener(textWatcher);

        mIntent = getIntent();
        // A missing extra leaves mLightScene null, and the name field and picture stay empty.
        mLightScene = (LightScene) mIntent.getSerializableExtra(Constant.sceneKey);
        // The result code comes from the extra under Constant.sceneCodeKeyName and defaults to 0,
        // which is RESULT_CANCELED. The intent is passed by reference, so extras added later still
        // go out with it.
        setResult(mIntent.getIntExtra(Constant.sceneCodeKeyName,0),mIntent);
        //赋值
        if (mLightScene != null){
            String name = mLightScene.getName();
            if (name != null){
                mTvName.setText(name);
                // Places the cursor after the last character of the loaded name.
                mTvName.setSelection(name.length());
            }
            String imgUrl = mLightScene.getUrl();
            if (imgUrl != null){
                ImageLoader.getInstance().displayImage(imgUrl,mImg);
            }
        }
    }
    private TitleView.OnLeftImageClickListener onBackClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // The scene is stored before super, because super finishes the activity and sends the
        // result intent.
        mIntent.putExtra(Constant.sceneKey,mLightScene);
        super.onBackPressed();
    }

    /**
     * The gallery picker does not open when checkAppPermission returns false, and the same holds
     * for onCamera.
     */
    public void onPhoto(View v){
        if (checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Intent intent = new Intent(mContext, SelectImagesFromLocalActivity.class);
            intent.putExtra("type",false);
            startActivityForResult(intent,PHOTO_REQUEST_CODE);
        }
    }

    public void onCamera(View v){
        if (checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Intent intent = UtilImge.takeImage();
            startActivityForResult(intent,CAMERA_REQUEST_CODE);
        }
    }

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself first, because setting the new heights triggers another
            // layout and the resize must happen only once.
            v.removeOnLayoutChangeListener(this);
            ViewGroup.LayoutParams icon_lay=mImg.getLayoutParams();
            // Example: a picture laid out 300 px wide makes the picture, the photo area and the
            // camera area all 300 px tall.
            int heightY=mImg.getWidth();
            icon_lay.height=heightY;
            mImg.setLayoutParams(icon_lay);

            ViewGroup.LayoutParams icon_lay_photo=photoLL.getLayoutParams();
            icon_lay_photo.height=heightY;
            photoLL.setLayoutParams(icon_lay_photo);

            ViewGroup.LayoutParams icon_lay_camera=cameraLL.getLayoutParams();
            icon_lay_camera.height=heightY;
            cameraLL.setLayoutParams(icon_lay_camera);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case PHOTO_REQUEST_CODE:
                    String photoPath = data.getStringExtra("path");
                    startCropImageActivity(photoPath, Constant.DOCUMENT_CORP_NAME);
                    break;
                case CAMERA_REQUEST_CODE:
                    //拍摄
                    Bitmap bm = UtilImge.getimage(Constant.DOCUMENT_IMAGE + "userTemp.jpg");
                    String cameraPath = UtilImge.savePhotoToLocal(bm);
                    startCropImageActivity(cameraPath, Constant.DOCUMENT_CORP_NAME);
                    break;
                case CROP_REQUEST_CODE:
                    Bitmap cropImage = UtilImge.getimage(Constant.DOCUMENT_CORP_NAME);
                    String pic_path = UtilImge.savePhotoToLocal(cropImage);
                    // Only a null path is rejected, and on failure the scene keeps its old URL. On
                    // success the scene holds the new URL for the back press, and the picture
                    // updates right away.
                    if(pic_path != null){
                        String picUrl =  "file://"+ pic_path;
                        mLightScene.setUrl(picUrl);
                        ImageLoader.getInstance().displayImage(picUrl,mImg);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCropImageActivity(String path, String fileName) {
        ClipImageActivity.startActivity(this, path, CROP_REQUEST_CODE,fileName);
    }
}
