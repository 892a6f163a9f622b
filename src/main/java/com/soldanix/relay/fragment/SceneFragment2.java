/*
 * Shows eight light scene tiles for the selected SkyDance controller and sends scene commands to
 * it through the CmdTask singleton. onCreateView loads the stored scenes, or creates eight
 * defaults, then takes the controller from ApplicationUtil at controllersIndex, binds the views
 * and fills in names and images. A short tap on a tile recalls its scene. A long press on a tile
 * stores the controller's current state in that slot, and a long press on a name opens
 * EditSceneActivity. updateLightScene takes an edited scene back, sends its name and persists the
 * list, while a device listener added before each save shows a toast on the main thread.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.base.Device;
import com.soldanix.relay.EditSceneActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment2 extends BaseFragment implements View.OnLongClickListener, View.OnClickListener{

    /**
     * Also used as the fragment tag when the help dialog is shown.
     */
    private static final String TAG = "SceneFragment";
    /**
     * Taken from the container in onCreateView and used to build the edit Intent and the save
     * toast.
     */
    private Context mContext;
    /**
     * Picture views that show each scene's image; their heights are set to the label width once
     * layout is done.
     */
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;
    private ImageView img7;
    private ImageView img8;


    /**
     * Tap targets for the eight slots: a short click recalls the scene and a long click saves into
     * it. Slot k is imgk_ and maps to list index k-1.
     */
    private ImageView img1_;
    private ImageView img2_;
    private ImageView img3_;
    private ImageView img4_;
    private ImageView img5_;
    private ImageView img6_;
    private ImageView img7_;
    private ImageView img8_;


    private ImageView allOff;
    private ImageView help;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;
    private View llalloff;
    /**
     * Stays null when no controllers are known; onClick then does nothing, and update() looks
     * again.
     */
    private SkyDanceController mController;
    /**
     * Created in onCreateView, so it posts to the looper of the thread that built the view, which
     * is used to show the toast from device callbacks.
     */
    private Handler handler;

    /**
     * Returning false leaves the event unconsumed, so the tiles' own click and long-click handling
     * still runs.
     */
    private View.OnTouchListener noOpTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The save listener stays on the controller until a short click, so it is taken off here.
        if (mController != null) {
            mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the parent container rather than the activity.
        mContext = container.getContext();
        handler = new Handler();
        // If there are no stored scenes, eight defaults are built with ids 0 to 7 and names "Scene
        // 1" to "Scene 8". They are published to ApplicationUtil and saved so later reads find
        // them.
        mLightScenes = ApplicationUtil.readScenes();
        if (mLightScenes == null || mLightScenes.size() == 0){
            mLightScenes = new ArrayList<LightScene>();
            for (int i = 0; i < 8; i++) {
                LightScene lightScene = new LightScene();
                lightScene.setId(i);
                lightScene.setName("Scene " + (i + 1));
                mLightScenes.add(lightScene);
            }
            ApplicationUtil.mLightScenes = mLightScenes;
            ApplicationUtil.saveScene();
        }
        // The controller is picked by ApplicationUtil.controllersIndex, so that index must be
        // inside controllersList whenever the list is non-empty.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size()> 0){
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        // The view is inflated without a root, so match-parent params (-1, -1) are set on it by
        // hand.
        View view = inflater.inflate(R.layout.fragment_scene2,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        initView(view);
        // Needs the views from initView, so it must run after it.
        updateData();
        return view;

    }

    @Override
    public void update() {
        // Tries the controller lookup again in case controllers were added after the view was
        // created.
        if (mController == null && ApplicationUtil.controllersList != null
                && ApplicationUtil.controllersList.size()> 0 ){
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        if (mController != null){
            // Slot numbers sent to the controller run from 1 to 8, one above the list index.
            for (int i = 1; i <= 8; i++) {
                CmdTask.getInstance().querySceneName(mController,i);
            }
        }
    }

    private void initView(View view) {
        llalloff = view.findViewById(R.id.fragment_scene_img_ll_all_off);
        textView1 = (TextView) view.findViewById(R.id.fragment_scene_text_1);
        textView2 = (TextView) view.findViewById(R.id.fragment_scene_text_2);
        textView3 = (TextView) view.findViewById(R.id.fragment_scene_text_3);
        textView4 = (TextView) view.findViewById(R.id.fragment_scene_text_4);
        textView5 = (TextView) view.findViewById(R.id.fragment_scene_text_5);
        textView6 = (TextView) view.findViewById(R.id.fragment_scene_text_6);
        textView7 = (TextView) view.findViewById(R.id.fragment_scene_text_7);
        textView8 = (TextView) view.findViewById(R.id.fragment_scene_text_8);


        // Name labels take only long clicks, which open the editor; they have no click listener.
        textView1.setOnLongClickListener(this);
        textView2.setOnLongClickListener(this);
        textView3.setOnLongClickListener(this);
        textView4.setOnLongClickListener(this);
        textView5.setOnLongClickListener(this);
        textView6.setOnLongClickListener(this);
        textView7.setOnLongClickListener(this);
        textView8.setOnLongClickListener(this);


        img1 = (ImageView) view.findViewById(R.id.fragment_scene_img_1);
        img2 = (ImageView) view.findViewById(R.id.fragment_scene_img_2);
        img3 = (ImageView) view.findViewById(R.id.fragment_scene_img_3);
        img4 = (ImageView) view.findViewById(R.id.fragment_scene_img_4);

        img5 = (ImageView) view.findViewById(R.id.fragment_scene_img_5);
        img6 = (ImageView) view.findViewById(R.id.fragment_scene_img_6);
        img7 = (ImageView) view.findViewById(R.id.fragment_scene_img_7);
        img8 = (ImageView) view.findViewById(R.id.fragment_scene_img_8);

        img1_ = (ImageView) view.findViewById(R.id.fragment_scene_img_1_);
        img2_ = (ImageView) view.findViewById(R.id.fragment_scene_img_2_);
        img3_ = (ImageView) view.findViewById(R.id.fragment_scene_img_3_);
        img4_ = (ImageView) view.findViewById(R.id.fragment_scene_img_4_);

        img5_ = (ImageView) view.findViewById(R.id.fragment_scene_img_5_);
        img6_ = (ImageView) view.findViewById(R.id.fragment_scene_img_6_);
        img7_ = (ImageView) view.findViewById(R.id.fragment_scene_img_7_);
        img8_ = (ImageView) view.findViewById(R.id.fragment_scene_img_8_);

        // Tiles take long clicks, which save, and short clicks, which recall.
        img1_.setOnLongClickListener(this);
        img2_.setOnLongClickListener(this);
        img3_.setOnLongClickListener(this);
        img4_.setOnLongClickListener(this);
        img5_.setOnLongClickListener(this);
        img6_.setOnLongClickListener(this);
        img7_.setOnLongClickListener(this);
        img8_.setOnLongClickListener(this);

        img1_.setOnClickListener(this);
        img2_.setOnClickListener(this);
        img3_.setOnClickListener(this);
        img4_.setOnClickListener(this);
        img5_.setOnClickListener(this);
        img6_.setOnClickListener(this);
        img7_.setOnClickListener(this);
        img8_.setOnClickListener(this);

        allOff = (ImageView) view.findViewById(R.id.fragment_scene_all_off);
        allOff.setOnClickListener(this);
        help = (ImageView) view.findViewById(R.id.fragment_scene_help);
        help.setOnClickListener(helpListener);

        // allOff and help get the darken-on-press effect. The tiles get the no-op listener, which
        // leaves their touch handling unchanged.
        allOff.setOnTouchListener(onTouchListener);
        help.setOnTouchListener(onTouchListener);
        img1_.setOnTouchListener(noOpTouchListener);
        img2_.setOnTouchListener(noOpTouchListener);
        img3_.setOnTouchListener(noOpTouchListener);
        img4_.setOnTouchListener(noOpTouchListener);
        img5_.setOnTouchListener(noOpTouchListener);
        img6_.setOnTouchListener(noOpTouchListener);
        img7_.setOnTouchListener(noOpTouchListener);
        img8_.setOnTouchListener(noOpTouchListener);
        // The width of the eighth label is later used as the side length that makes the images
        // square.
        textView8.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Uses the image source if there is one, otherwise the view background, so both kinds
            // of button get the pressed tint.
            Drawable drawable = ((ImageView)v).getDrawable();
            if (drawable == null) {
                drawable = v.getBackground();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (drawable != null) {
                    // The gray MULTIPLY filter darkens the drawable while the view is pressed, and
                    // ACTION_UP or ACTION_CANCEL clears it.
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                drawable.clearColorFilter();
            }
            // Not consuming the touch lets the click listener fire as usual.
            return false;
        }
    };

    private View.OnClickListener helpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the help dialog through the activity's FragmentManager, tagged with TAG.
            new DialogFragmentSceneHelp().show(getActivity()
                    .getFragmentManager(), TAG);

        }
    };

    @Override
    public void onClick(View v) {
        // Every button on this screen, all-off included, does nothing until a controller is known.
        if (mController == null){
            return;
        }
       int id =  v.getId();
       // The all-off button sends setMultiSwitchState. num then stays 0, so no scene is recalled
       // after it.
       if (id == allOff.getId()){
           CmdTask.getInstance().setMultiSwitchState();
       }
        // Maps the tapped tile to its 1-based slot, for example img3_ to 3.
        int num = 0;
        if (id == img1_.getId()) {
            num = 1;
        }else if ( id == img2_.getId()){
            num = 2;
        }else if ( id == img3_.getId()){
            num = 3;
        }else if ( id == img4_.getId()){
            num = 4;
        }else if ( id == img5_.getId()){
            num = 5;
        }else if ( id == img6_.getId()){
            num = 6;
        }else if ( id == img7_.getId()){
            num = 7;
        }else if ( id == img8_.getId()){
            num = 8;
        }

        if (num > 0 && mController != null) {
            // Taking the save listener off first means CMD_SCENE_PATTERM events after a recall no
            // longer show the "saved" toast.
            mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
            // Recall gets the 1-based slot, so tile 3 sends 3.
            CmdTask.getInstance().recallScenePatterm(mController,num);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // save is set only for tile images. Long-pressing a name label picks the same scene with
        // save false, which opens the editor and sends nothing.
        int id = v.getId();
        LightScene lightScene = null;
        boolean save = false;
        int num = 0;
        // Each branch pairs a label and a tile with list index k-1. This expects mLightScenes to
        // hold at least eight entries.
        if ( id == textView1.getId() || id == img1_.getId() ){
            lightScene = mLightScenes.get(0);
            if (id == img1_.getId()){
                save = true;
                num = 1;
            }
        }else if ( id == textView2.getId() || id == img2_.getId() ){
            lightScene = mLightScenes.get(1);
            if (id == img2_.getId()){
                save = true;
                num = 2;
            }
        }else if ( id == textView3.getId() || id == img3_.getId() ){
            lightScene = mLightScenes.get(2);
            if (id == img3_.getId()){
                save = true;
                num = 3;
            }
        }else if ( id == textView4.getId() || id == img4_.getId() ){
            lightScene = mLightScenes.get(3);
            if (id == img4_.getId()){
                save = true;
                num = 4;
            }
        }else if ( id == textView5.getId() || id == img5_.getId() ){
            lightScene = mLightScenes.get(4);
            if (id == img5_.getId()){
                save = true;
                num = 5;
            }
        }else if ( id == textView6.getId() || id == img6_.getId() ){
            lightScene = mLightScenes.get(5);
            if (id == img6_.getId()){
                save = true;
                num = 6;
            }
        }else if ( id == textView7.getId() || id == img7_.getId() ){
            lightScene = mLightScenes.get(6);
            if (id == img7_.getId()){
                save = true;
                num = 7;
            }
        }else if ( id == textView8.getId() || id == img8_.getId() ){
            lightScene = mLightScenes.get(7);
            if (id == img8_.getId()){
                save = true;
                num = 8;
            }
        }else if (id == llalloff.getId()){
        }
        if (lightScene != null){
            if (save){
                if (mController != null && num > 0) {
                    // Registered before the remember command, so the controller's
                    // CMD_SCENE_PATTERM reply shows the "saved" toast. It stays registered until a
                    // short click on a tile, or onDestroy, removes it.
                    mController.addOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
                    // Remember gets num - 1, so tile 3 sends 2, while recall for the same tile
                    // sends 3.
                    CmdTask.getInstance().rememberScenePatterm(mController,num - 1);
                }
            }else{
                // Passes the chosen LightScene object to EditSceneActivity as an extra, with
                // Constant.sceneCode as the request code.
                Intent i = new Intent(mContext, EditSceneActivity.class);
                i.putExtra(Constant.sceneKey, lightScene);
                i.putExtra(Constant.sceneCodeKeyName, Constant.sceneCode);
                startActivityForResult(i, Constant.sceneCode);
            }
        }

        // Returning true consumes the long press, so the view does not also deliver a click and
        // trigger a recall right after a save.
        return true;
    }

    /**
     * Holds the eight scenes in slot order: index 0 is slot 1 and index 7 is slot 8.
     */
    private List<LightScene> mLightScenes;


    /**
     * Copies each scene's name and image into its slot, then writes the whole list back to
     * ApplicationUtil and saves it, so each refresh also persists the list.
     */
    private void updateData() {
        LightScene lightScene = null;
        // A null name leaves the label's current text in place, and a null URL leaves the picture
        // as it is. Neither clears the view.
        lightScene = mLightScenes.get(0);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView1.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                // ImageLoader loads the image asynchronously into the slot's picture view.
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img1);
            }
        }

        lightScene = mLightScenes.get(1);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView2.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img2);
            }
        }
        lightScene = mLightScenes.get(2);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView3.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img3);
            }
        }
        lightScene = mLightScenes.get(3);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView4.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img4);
            }
        }
        lightScene = mLightScenes.get(4);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView5.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img5);
            }
        }
        lightScene = mLightScenes.get(5);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView6.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img6);
            }
        }

        lightScene = mLightScenes.get(6);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView7.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img7);
            }
        }
        lightScene = mLightScenes.get(7);
        if (lightScene != null ){
            if (lightScene.getName() != null){
                textView8.setText(lightScene.getName());
            }
            if (lightScene.getUrl() != null){
                ImageLoader.getInstance().displayImage(lightScene.getUrl(), img8);
            }
        }

        // Shares this list instance with ApplicationUtil before saving, so both refer to the same
        // scenes.
        ApplicationUtil.mLightScenes = mLightScenes;
        ApplicationUtil.saveScene();
    }

    /**
     * Finds the slot by matching scene id, not by position, and replaces that entry with the
     * passed object. A null scene, a null name or an unknown id leaves everything unchanged.
     */
    public void updateLightScene(LightScene scene) {

        if (scene != null) {
            for (int i = 0; i < mLightScenes.size(); i++) {
                LightScene lightscene = mLightScenes.get(i);		// only update one
                if (lightscene != null && lightscene.getId() == scene.getId()
                        && scene.getName() != null) {

                    // The name is turned into bytes with ByteUtil2.getStringBytes14 and back into
                    // a string. The stored and sent name is whatever that round trip yields.
                    scene.setName(ByteUtil2.getBytesString(ByteUtil2.getStringBytes14(scene.getName())));
                    mLightScenes.set(i, scene);

                    // The slot number sent is index + 1. For example, a scene found at index 4 is
                    // sent as slot 5.
                    CmdTask.getInstance().setSceneName(mController,i + 1 ,scene.getName());
                    // Redraws the labels and images and persists the updated list.
                    updateData();
                    break;
                }
            }
        }

    }

    private void updateUI() {

    }

    @Override
    public void updateOn() {
    }

    public void removeSceneListIndex(int position) {
    }

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // v is the eighth name label. Its width becomes the height of every scene image and of
            // the all-off button, so a 240-pixel-wide label gives 240-pixel-tall images.
            int width = v.getWidth();
            ViewGroup.LayoutParams params = img1.getLayoutParams();
            params.height = width;
            img1.setLayoutParams(params);
            params = img2.getLayoutParams();
            params.height = width;
            img2.setLayoutParams(params);
            params = img3.getLayoutParams();
            params.height = width;
            img3.setLayoutParams(params);
            params = img4.getLayoutParams();
            params.height = width;
            img4.setLayoutParams(params);
            params = img5.getLayoutParams();
            params.height = width;
            img5.setLayoutParams(params);
            params = img6.getLayoutParams();
            params.height = width;
            img6.setLayoutParams(params);
            params = img7.getLayoutParams();
            params.height = width;
            img7.setLayoutParams(params);
            params = img8.getLayoutParams();
            params.height = width;
            img8.setLayoutParams(params);
            params = allOff.getLayoutParams();
            params.height = width;
            allOff.setLayoutParams(params);
            // The listener removes itself, so the sizing runs only on the first layout change.
            v.removeOnLayoutChangeListener(this);
        }

    };
    /**
     * Added by a tile long press before the remember command, and removed by a tile short click or
     * onDestroy. While added, every CMD_SCENE_PATTERM event shows the toast.
     */
    private Device.OnDeviceInfoChangedListener onDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {

        @Override
        public void onDeviceInfoChanged(Device device, byte cmd ) {
            if(cmd == SkyDanceCmdContants.CMD_SCENE_PATTERM){
                    // The toast is posted through handler so it is shown on the handler's looper
                    // rather than on the callback's thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, getResources().getString(R.string.scene_save_successful), Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }

        @Override
        public void onAllCmdSendFinished() {

        }
    };
}
