/*
 * Shows eight scene slots, each with a name label, a scene picture and tap targets, and sends
 * scene commands for the selected controller through CmdTask. A tap recalls the slot's scene. A
 * long press on a picture asks for confirmation and then sends a remember command for that slot. A
 * long press on a name opens the scene editor. Scene data comes from ApplicationUtil.readScenes,
 * and every refresh writes it back through ApplicationUtil.saveScene. A device listener is
 * attached while a save is pending so the response can show a toast, and it is detached on recall
 * or destroy. One-shot layout listeners square the tiles and pictures once their sizes are known.
 */
package com.soldanix.relay.fragment;

import android.app.DialogFragment;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.base.Device;
import com.soldanix.relay.EditSceneActivity;
import com.soldanix.relay.EditSceneNameActivity;
import com.soldanix.relay.SceneTimerActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Besides its lifecycle methods, the fragment is itself the click and long-click handler for the
 * scene views, and BaseFragment's update and updateOn let the host push controller and power
 * changes into it.
 */
public class SceneFragment extends BaseFragment implements OnLongClickListener, View.OnClickListener {
    /**
     * Used as the fragment-manager tag for every dialog this fragment shows.
     */
    private static final String TAG = "SceneFragment";
    /**
     * Name labels for slots 1 to 8; a long press on one opens the scene editor rather than the
     * save dialog.
     */
    private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
    /**
     * Pictures for slots 1 to 8; they only display the scene image loaded by updateData and get no
     * listeners.
     */
    private ImageView img1, img2, img3, img4, img5, img6, img7, img8;
    /**
     * Tap and long-press targets for slots 1 to 8; together with sceneImg1 to sceneImg8 they
     * recall on tap and offer to save on long press.
     */
    private ImageView img1_, img2_, img3_, img4_, img5_, img6_, img7_, img8_;
    private ImageView sceneImg1, sceneImg2, sceneImg3, sceneImg4, sceneImg5, sceneImg6, sceneImg7, sceneImg8;
    /**
     * Tile containers that setSceneBtnWH resizes to squares.
     */
    private View sceneF1, sceneF2, sceneF3, sceneF4, sceneF5, sceneF6, sceneF7, sceneF8;
    /**
     * mTranslucentView is the overlay that updateOn shows while ApplicationUtil.mIsOn is false.
     */
    private View mTranslucentView, llalloff;
    private ImageView allOff, help;
    private TextView tvEdit;
    private ImageView imgTimer;
    /**
     * Created in onCreateView on the main thread, so runnables posted from the device callback run
     * there.
     */
    private Handler handler;
    /**
     * updateData reads indexes 0 to 7, so this list must hold at least eight entries.
     */
    private List<LightScene> mLightScenes;
    /**
     * Stays null while ApplicationUtil.controllersList is empty; onClick then sends nothing and
     * the save dialog sends nothing.
     */
    private SkyDanceController mController;
    private Context mContext;
    /**
     * Request code for the name editor; onActivityResult reloads the scenes when a result with
     * this code comes back.
     */
    private static final int REQUESTCODE_EDIT = 2001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the labels are reloaded even when the editor was
        // cancelled; results for Constant.sceneCode fall into default and are not handled here.
        switch (requestCode) {
            case REQUESTCODE_EDIT:
                updateData();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mContext is later cast to HomeActivity to show dialogs, so the fragment must be hosted
        // by that activity.
        mContext = container.getContext();
        handler = new Handler();
        mLightScenes = ApplicationUtil.readScenes();

        // With nothing stored, the default scenes become the shared list and are saved, so the
        // readScenes call in updateData finds eight entries.
        if (mLightScenes == null || mLightScenes.size() == 0) {
            mLightScenes = ApplicationUtil.defaultScenes();
            ApplicationUtil.mLightScenes = mLightScenes;
            ApplicationUtil.saveScene();
        }


        // ApplicationUtil.controllersIndex must be a valid index into controllersList, or get
        // throws.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        // The layout is inflated without a root, so its parameters are set explicitly to fill the
        // parent.
        View v = inflater.inflate(R.layout.fragment_scene, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // initView must run first because updateData and updateOn write into the views it finds.
        initView(v);
        updateData();
        updateOn();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer icon is shown only while ApplicationUtil.mIsTimer is set, and is checked again
        // on every start.
        if (ApplicationUtil.mIsTimer) {
            imgTimer.setVisibility(View.VISIBLE);
        } else {
            imgTimer.setVisibility(View.GONE);
        }

        // Reloading on each start also refreshes the labels after returning from
        // EditSceneActivity, whose request code onActivityResult ignores.
        if (mLightScenes != null) {
            updateData();
        }
    }

    @Override
    public void onDestroy() {
        // The save listener stays on the controller until a recall, so it is taken off here.
        if (mController != null) {
            mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
        }
        super.onDestroy();
    }

    @Override
    public void updateOn() {
        // The null check lets the host call this before onCreateView has found the overlay.
        if (mTranslucentView != null) {
            if (ApplicationUtil.mIsOn) {
                mTranslucentView.setVisibility(View.GONE);
            } else {
                mTranslucentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void update() {
        // Picks the controller again so a change of ApplicationUtil.controllersIndex takes effect
        // for the next command.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }

        if (mLightScenes != null) {
            updateData();
        }
    }

    private void updateUI() {
    }

    /**
     * Name labels get only long-click handling, while img1_ to img8_ and sceneImg1 to sceneImg8
     * get both click and long-click handling; the help button uses its own listener instead of
     * this.onClick.
     */
    private void initView(View v) {
        mTranslucentView = v.findViewById(R.id.fragment_scene_translucent);
        llalloff = v.findViewById(R.id.fragment_scene_img_ll_all_off);
        textView1 = (TextView) v.findViewById(R.id.fragment_scene_text_1);
        textView2 = (TextView) v.findViewById(R.id.fragment_scene_text_2);
        textView3 = (TextView) v.findViewById(R.id.fragment_scene_text_3);
        textView4 = (TextView) v.findViewById(R.id.fragment_scene_text_4);
        textView5 = (TextView) v.findViewById(R.id.fragment_scene_text_5);
        textView6 = (TextView) v.findViewById(R.id.fragment_scene_text_6);
        textView7 = (TextView) v.findViewById(R.id.fragment_scene_text_7);
        textView8 = (TextView) v.findViewById(R.id.fragment_scene_text_8);
        textView1.setOnLongClickListener(this);
        textView2.setOnLongClickListener(this);
        textView3.setOnLongClickListener(this);
        textView4.setOnLongClickListener(this);
        textView5.setOnLongClickListener(this);
        textView6.setOnLongClickListener(this);
        textView7.setOnLongClickListener(this);
        textView8.setOnLongClickListener(this);

        sceneF1 = v.findViewById(R.id.scene_f_1);
        sceneF2 = v.findViewById(R.id.scene_f_2);
        sceneF3 = v.findViewById(R.id.scene_f_3);
        sceneF4 = v.findViewById(R.id.scene_f_4);
        sceneF5 = v.findViewById(R.id.scene_f_5);
        sceneF6 = v.findViewById(R.id.scene_f_6);

        sceneF7 = v.findViewById(R.id.scene_f_7);
        sceneF8 = v.findViewById(R.id.scene_f_8);

        sceneImg1 = (ImageView) v.findViewById(R.id.scene_img_1);
        sceneImg2 = (ImageView) v.findViewById(R.id.scene_img_2);
        sceneImg3 = (ImageView) v.findViewById(R.id.scene_img_3);
        sceneImg4 = (ImageView) v.findViewById(R.id.scene_img_4);
        sceneImg5 = (ImageView) v.findViewById(R.id.scene_img_5);
        sceneImg6 = (ImageView) v.findViewById(R.id.scene_img_6);
        sceneImg7 = (ImageView) v.findViewById(R.id.scene_img_7);
        sceneImg8 = (ImageView) v.findViewById(R.id.scene_img_8);
        // Only sceneF8 is watched, and its width sizes all eight tiles.
        sceneF8.addOnLayoutChangeListener(setSceneBtnWH);

        img1 = (ImageView) v.findViewById(R.id.fragment_scene_img_1);
        img2 = (ImageView) v.findViewById(R.id.fragment_scene_img_2);
        img3 = (ImageView) v.findViewById(R.id.fragment_scene_img_3);
        img4 = (ImageView) v.findViewById(R.id.fragment_scene_img_4);
        img5 = (ImageView) v.findViewById(R.id.fragment_scene_img_5);
        img6 = (ImageView) v.findViewById(R.id.fragment_scene_img_6);
        img7 = (ImageView) v.findViewById(R.id.fragment_scene_img_7);
        img8 = (ImageView) v.findViewById(R.id.fragment_scene_img_8);

        img1_ = (ImageView) v.findViewById(R.id.fragment_scene_img_1_);
        img2_ = (ImageView) v.findViewById(R.id.fragment_scene_img_2_);
        img3_ = (ImageView) v.findViewById(R.id.fragment_scene_img_3_);
        img4_ = (ImageView) v.findViewById(R.id.fragment_scene_img_4_);
        img5_ = (ImageView) v.findViewById(R.id.fragment_scene_img_5_);
        img6_ = (ImageView) v.findViewById(R.id.fragment_scene_img_6_);
        img7_ = (ImageView) v.findViewById(R.id.fragment_scene_img_7_);
        img8_ = (ImageView) v.findViewById(R.id.fragment_scene_img_8_);

        sceneImg1.setOnLongClickListener(this);
        sceneImg2.setOnLongClickListener(this);
        sceneImg3.setOnLongClickListener(this);
        sceneImg4.setOnLongClickListener(this);
        sceneImg5.setOnLongClickListener(this);
        sceneImg6.setOnLongClickListener(this);
        sceneImg7.setOnLongClickListener(this);
        sceneImg8.setOnLongClickListener(this);

        img1_.setOnLongClickListener(this);
        img2_.setOnLongClickListener(this);
        img3_.setOnLongClickListener(this);
        img4_.setOnLongClickListener(this);
        img5_.setOnLongClickListener(this);
        img6_.setOnLongClickListener(this);
        img7_.setOnLongClickListener(this);
        img8_.setOnLongClickListener(this);

        sceneImg1.setOnClickListener(this);
        sceneImg2.setOnClickListener(this);
        sceneImg3.setOnClickListener(this);
        sceneImg4.setOnClickListener(this);
        sceneImg5.setOnClickListener(this);
        sceneImg6.setOnClickListener(this);
        sceneImg7.setOnClickListener(this);
        sceneImg8.setOnClickListener(this);

        img1_.setOnClickListener(this);
        img2_.setOnClickListener(this);
        img3_.setOnClickListener(this);
        img4_.setOnClickListener(this);
        img5_.setOnClickListener(this);
        img6_.setOnClickListener(this);
        img7_.setOnClickListener(this);
        img8_.setOnClickListener(this);

        allOff = (ImageView) v.findViewById(R.id.fragment_scene_all_off);
        allOff.setOnClickListener(this);
        help = (ImageView) v.findViewById(R.id.fragment_scene_help);
        help.setOnClickListener(helpListener);

        // allOff and help get the gray press tint from onTouchListener.
        allOff.setOnTouchListener(onTouchListener);
        help.setOnTouchListener(onTouchListener);


        // touchListener returns false, so these touches still reach the click and long-click
        // handlers.
        img1_.setOnTouchListener(touchListener);
        img2_.setOnTouchListener(touchListener);
        img3_.setOnTouchListener(touchListener);
        img4_.setOnTouchListener(touchListener);
        img5_.setOnTouchListener(touchListener);
        img6_.setOnTouchListener(touchListener);
        img7_.setOnTouchListener(touchListener);
        img8_.setOnTouchListener(touchListener);


        // textView8's width sets the height of every picture and of All Off once the first layout
        // is done.
        textView8.addOnLayoutChangeListener(onLayoutChangeListener);

        imgTimer = (ImageView) v.findViewById(R.id.scene_img_timer);
        imgTimer.setOnClickListener(onTimerClickListener);

        tvEdit = (TextView) v.findViewById(R.id.scene_text_edit);
        tvEdit.setOnClickListener(onEditClickListener);
    }

    private void setViewWH(View v, int WH) {
        // A null view is skipped, and a view without layout params would throw at lp.width.
        if (v != null) {
            // 获取修改属性的按钮ID的LayoutParams对象,并保存到ViewGroup.LayoutParams类型的变量lp
            LayoutParams lp = v.getLayoutParams();
            lp.width = WH;
            lp.height = WH;
            // 重新给该按钮的 LayoutParams对象赋值
            v.setLayoutParams(lp);
        }
    }

    /**
     * Opens the timer screen; no result is expected, and onStart rechecks mIsTimer on return.
     */
    private OnClickListener onTimerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, SceneTimerActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Started for a result so that onActivityResult reloads the renamed scenes.
     */
    private OnClickListener onEditClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, EditSceneNameActivity.class);
            startActivityForResult(intent, REQUESTCODE_EDIT);
        }
    };

    private View.OnLayoutChangeListener setSceneBtnWH = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // It removes itself before setting new params, so it runs once and the layout pass
            // those params request does not call it again.
            view.removeOnLayoutChangeListener(this);

            // Each tile gets the width as both width and height, so the tiles become squares.
            int width = view.getWidth();
            // A zero width leaves the tiles at their layout sizes, and because the listener is
            // already removed they stay that way. A width of 240 px makes each of the eight tiles
            // 240 by 240.
            if (width > 0) {
                setViewWH(sceneF1, width);
                setViewWH(sceneF2, width);
                setViewWH(sceneF3, width);
                setViewWH(sceneF4, width);
                setViewWH(sceneF5, width);
                setViewWH(sceneF6, width);
                setViewWH(sceneF7, width);
                setViewWH(sceneF8, width);
            }
        }
    };

    /**
     * Does nothing and returns false, so taps and long presses on img1_ to img8_ go on to onClick
     * and onLongClick.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The cast holds because this listener is only set on the allOff and help ImageViews;
            // a view without an image falls back to its background drawable.
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable == null) {
                drawable = view.getBackground();
            }
            // The gray multiply filter darkens the drawable while pressed. ACTION_MOVE leaves the
            // tint unchanged, and returning false lets the click still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (drawable != null) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // If the view has neither an image nor a background, this throws on ACTION_UP or
                // ACTION_CANCEL.
                drawable.clearColorFilter();
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // The Wi-Fi check comes first: with no Wi-Fi only the dialog is shown and nothing is sent,
        // even if a controller is set.
        if (!ApplicationUtil.isWifiConnected()) {
            new DialogFragmentOK().show(((HomeActivity) mContext).getFragmentManager(), TAG,
                    wifiNotConOkListener, getResources().getString(R.string.wifi_not_con));
            return;
        }
        // Without a selected controller a tap does nothing and shows no message.
        if (mController == null) {
            return;
        }
        int id = v.getId();
        // All Off switches every zone off (all on when none is on), then sends. It does not return,
        // but its id matches no slot below, so sv stays 0 and no recall is sent.
        if (id == allOff.getId()) {
            CmdTask.getInstance().getOnOff();
            CmdTask.getInstance().setMultiSwitchState();
        }
        // sv is the 1-based slot; 0 means the tapped view is not a scene and nothing is recalled.
        // Tapping img3_ or sceneImg3 gives sv 3.
        int sv = 0;
        if (id == img1_.getId() || id == sceneImg1.getId()) {
            sv = 1;
        } else if (id == img2_.getId() || id == sceneImg2.getId()) {
            sv = 2;
        } else if (id == img3_.getId() || id == sceneImg3.getId()) {
            sv = 3;
        } else if (id == img4_.getId() || id == sceneImg4.getId()) {
            sv = 4;
        } else if (id == img5_.getId() || id == sceneImg5.getId()) {
            sv = 5;
        } else if (id == img6_.getId() || id == sceneImg6.getId()) {
            sv = 6;
        } else if (id == img7_.getId() || id == sceneImg7.getId()) {
            sv = 7;
        } else if (id == img8_.getId() || id == sceneImg8.getId()) {
            sv = 8;
        }
        if (sv > 0 && mController != null) {
            // Detaching first means responses from this controller no longer show the save toast
            // after a recall, until a later save attaches the listener again.
            mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
            CmdTask.getInstance().recallScenePatterm(mController, sv);
        }
    }

    private OnClickListener helpListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shown through the activity's fragment manager with the shared TAG.
            DialogFragment dialog = new DialogFragmentSceneHelp();
            dialog.show(getActivity().getFragmentManager(),
                    TAG);
        }
    };

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Every picture and All Off get this width as their height, so with a 180 px label
            // each becomes 180 px tall; only heights change, and widths stay as laid out.
            int width = v.getWidth();
            LayoutParams layoutParams1 = null;

            layoutParams1 = img1.getLayoutParams();
            layoutParams1.height = width;
            img1.setLayoutParams(layoutParams1);

            layoutParams1 = img2.getLayoutParams();
            layoutParams1.height = width;
            img2.setLayoutParams(layoutParams1);

            layoutParams1 = img3.getLayoutParams();
            layoutParams1.height = width;
            img3.setLayoutParams(layoutParams1);

            layoutParams1 = img4.getLayoutParams();
            layoutParams1.height = width;
            img4.setLayoutParams(layoutParams1);

            layoutParams1 = img5.getLayoutParams();
            layoutParams1.height = width;
            img5.setLayoutParams(layoutParams1);

            layoutParams1 = img6.getLayoutParams();
            layoutParams1.height = width;
            img6.setLayoutParams(layoutParams1);

            layoutParams1 = img7.getLayoutParams();
            layoutParams1.height = width;
            img7.setLayoutParams(layoutParams1);

            layoutParams1 = img8.getLayoutParams();
            layoutParams1.height = width;
            img8.setLayoutParams(layoutParams1);

            layoutParams1 = allOff.getLayoutParams();
            layoutParams1.height = width;
            allOff.setLayoutParams(layoutParams1);

            // Removed after the new params are set, so only the first layout triggers the resize.
            v.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * The only action is closing the Wi-Fi warning; nothing is retried.
     */
    private DialogFragmentOK.DialogFragmentLeftRightListener wifiNotConOkListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {

        @Override
        public void onClickLeft(DialogFragment fragment) {
            fragment.dismiss();
        }

    };

    private DialogFragmentLeftRight2.DialogFragmentLeftRightListener saveConfirmListener = new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {

        @Override
        public void onClickLeft(DialogFragment fragment) {
            // The dialog position is the 1-based slot from onLongClick, but rememberScenePatterm
            // gets the 0-based index and adds the 1 back, so slot 3 goes out as 3, as on recall.
            int position = ((DialogFragmentLeftRight2) fragment).getPosition();
            if (mController != null && position > 0) {
                // The listener is attached before the command is sent so the controller's response
                // can reach it.
                mController.addOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
                CmdTask.getInstance().rememberScenePatterm(mController, position - 1);
            }
            fragment.dismiss();
        }

        // Cancelling only closes the dialog and sends nothing.
        @Override
        public void onClickRight(DialogFragment fragment) {
            fragment.dismiss();
        }

    };

    private Device.OnDeviceInfoChangedListener onDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {

        @Override
        public void onDeviceInfoChanged(Device device, byte responseCmd) {
            // Only CMD_SCENE_PATTERM responses show the toast, and other commands are ignored. The
            // listener stays attached afterwards, so every further such response toasts again
            // until onClick or onDestroy removes it.
            if (responseCmd == SkyDanceCmdContants.CMD_SCENE_PATTERM) {
                // Posted through handler so the toast is made on the main thread, where handler
                // was created, whatever thread delivers the callback.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                SceneFragment.this.getResources().getString(R.string.scene_save_successful),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Nothing is done when all commands have been sent.
        @Override
        public void onAllCmdSendFinished() {
        }

    };

    /**
     * 修改背景长按
     */
    @Override
    public boolean onLongClick(View v) {
        // Maps the pressed view to its 1-based slot and takes the scene at slot minus one. A
        // picture sets isSave, which opens the save dialog; a name label opens the editor. For
        // example, a long press on sceneImg4 gives index 4 and mLightScenes.get(3), and dialog
        // position 4 is sent as rememberScenePatterm(controller, 3). An unmatched view leaves
        // scene null and nothing happens.
        LightScene scene = null;
        final int id = v.getId();
        int index = 0;
        boolean isSave = false;
        if (id == textView1.getId() || id == img1_.getId() || id == sceneImg1.getId()) {
            index = 1;
            scene = mLightScenes.get(0);
            if (id == img1_.getId() || id == sceneImg1.getId()) {
                index = 1;
                isSave = true;
            }
        } else if (id == textView2.getId() || id == img2_.getId() || id == sceneImg2.getId()) {
            index = 2;
            isSave = false;
            scene = mLightScenes.get(1);
            if (id == img2_.getId() || id == sceneImg2.getId()) {
                index = 2;
                isSave = true;
            }
        } else if (id == textView3.getId() || id == img3_.getId() || id == sceneImg3.getId()) {
            index = 3;
            isSave = false;
            scene = mLightScenes.get(2);
            if (id == img3_.getId() || id == sceneImg3.getId()) {
                index = 3;
                isSave = true;
            }
        } else if (id == textView4.getId() || id == img4_.getId() || id == sceneImg4.getId()) {
            index = 4;
            isSave = false;
            scene = mLightScenes.get(3);
            if (id == img4_.getId() || id == sceneImg4.getId()) {
                index = 4;
                isSave = true;
            }
        } else if (id == textView5.getId() || id == img5_.getId() || id == sceneImg5.getId()) {
            index = 5;
            isSave = false;
            scene = mLightScenes.get(4);
            if (id == img5_.getId() || id == sceneImg5.getId()) {
                index = 5;
                isSave = true;
            }
        } else if (id == textView6.getId() || id == img6_.getId() || id == sceneImg6.getId()) {
            index = 6;
            isSave = false;
            scene = mLightScenes.get(5);
            if (id == img6_.getId() || id == sceneImg6.getId()) {
                index = 6;
                isSave = true;
            }
        } else if (id == textView7.getId() || id == img7_.getId() || id == sceneImg7.getId()) {
            index = 7;
            isSave = false;
            scene = mLightScenes.get(6);
            if (id == img7_.getId() || id == sceneImg7.getId()) {
                index = 7;
                isSave = true;
            }
        } else if (id == textView8.getId() || id == img8_.getId() || id == sceneImg8.getId()) {
            index = 8;
            isSave = false;
            scene = mLightScenes.get(7);
            if (id == img8_.getId() || id == sceneImg8.getId()) {
                index = 8;
                isSave = true;
            }
        } else if (id == llalloff.getId()) {

        }

        // A null scene, from an unmatched view or a null list entry, shows nothing.
        if (scene != null) {
            if (isSave) {
                DialogFragmentLeftRight2 dialog2 = new DialogFragmentLeftRight2();
                // The 1-based slot travels in the dialog so saveConfirmListener can read it back
                // from the fragment.
                dialog2.setPosition(index);
                dialog2.show(((HomeActivity) mContext).getFragmentManager(), TAG,
                        saveConfirmListener, getResources().getString(R.string.sace_scene_hint));
            } else {
                // The scene goes to the editor under Constant.sceneKey and is started with
                // Constant.sceneCode; onStart reloads the list on return.
                Intent intent = new Intent(mContext, EditSceneActivity.class);
                intent.putExtra(Constant.sceneKey, scene);
                intent.putExtra(Constant.sceneCodeKeyName, Constant.sceneCode);
                startActivityForResult(intent, Constant.sceneCode);
            }
        }
        // Returning true consumes every long press, so no click and no recall follow it, even for
        // views with no slot.
        return true;
    }

    /**
     * Update show data.
     */
    private void updateData() {

        // Reloads from storage, so changes made elsewhere show here; readScenes must return a list
        // of at least eight entries. Each slot below follows the same rules: a null entry is
        // skipped, and a null name or URL leaves the previous label text or picture on screen.
        mLightScenes = ApplicationUtil.readScenes();

        LightScene scene1 = mLightScenes.get(0);
        if (scene1 != null) {
            if (scene1.getName() != null) {
                textView1.setText(scene1.getName());
            }
            if (scene1.getUrl() != null) {
                // ImageLoader loads the picture from the scene's URL into the slot's display view.
                ImageLoader.getInstance().displayImage(scene1.getUrl(), img1);
            }
        }

        LightScene scene2 = mLightScenes.get(1);
        if (scene2 != null) {
            if (scene2.getName() != null) {
                textView2.setText(scene2.getName());
            }
            if (scene2.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene2.getUrl(), img2);
            }
        }

        LightScene scene3 = mLightScenes.get(2);
        if (scene3 != null) {
            if (scene3.getName() != null) {
                textView3.setText(scene3.getName());
            }
            if (scene3.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene3.getUrl(), img3);
            }
        }

        LightScene scene4 = mLightScenes.get(3);
        if (scene4 != null) {
            if (scene4.getName() != null) {
                textView4.setText(scene4.getName());
            }
            if (scene4.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene4.getUrl(), img4);
            }
        }

        LightScene scene5 = mLightScenes.get(4);
        if (scene5 != null) {
            if (scene5.getName() != null) {
                textView5.setText(scene5.getName());
            }
            if (scene5.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene5.getUrl(), img5);
            }
        }

        LightScene scene6 = mLightScenes.get(5);
        if (scene6 != null) {
            if (scene6.getName() != null) {
                textView6.setText(scene6.getName());
            }
            if (scene6.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene6.getUrl(), img6);
            }
        }

        LightScene scene7 = mLightScenes.get(6);
        if (scene7 != null) {
            if (scene7.getName() != null) {
                textView7.setText(scene7.getName());
            }
            if (scene7.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene7.getUrl(), img7);
            }
        }

        LightScene scene8 = mLightScenes.get(7);
        if (scene8 != null) {
            if (scene8.getName() != null) {
                textView8.setText(scene8.getName());
            }
            if (scene8.getUrl() != null) {
                ImageLoader.getInstance().displayImage(scene8.getUrl(), img8);
            }
        }

        // Every refresh writes the just-read list back as the shared list and saves it, including
        // the calls from onStart and update.
        ApplicationUtil.mLightScenes = mLightScenes;
        ApplicationUtil.saveScene();
    }

    /**
     * Finds the stored slot whose id matches the given scene and replaces it there. The slot's
     * 1-based number is sent with the new name, so a match at i 2 calls setSceneName(controller,
     * 3, name). A null scene, no match, or a null name changes nothing, and only the first match
     * is handled.
     */
    public void updateLightScene(LightScene lightScene) {
        String name = null;
        if (lightScene != null) {
            for (int i = 0; i < mLightScenes.size(); i++) {
                LightScene scene = mLightScenes.get(i);
                if (scene != null && scene.getId() == lightScene.getId()) {
                    if (lightScene.getName() != null) {
                        name = lightScene.getName();
                        // The name goes to bytes with ByteUtil2.getStringBytes14 and back to text,
                        // so the stored and sent name is the converted form rather than the raw
                        // input.
                        name = ByteUtil2.getBytesString(ByteUtil2.getStringBytes14(name));
                        lightScene.setName(name);
                        // The caller's object itself takes the slot.
                        mLightScenes.set(i, lightScene);
                        CmdTask.getInstance().setSceneName(mController, i + 1, lightScene.getName());
                        // Saved first, because updateData re-reads the stored scenes.
                        ApplicationUtil.mLightScenes = mLightScenes;
                        ApplicationUtil.saveScene();
                        updateData();
                        // The loop stops at the first match, so a second scene with the same id is
                        // left unchanged.
                        break;
                    }
                }
            }
        }
    }
}
