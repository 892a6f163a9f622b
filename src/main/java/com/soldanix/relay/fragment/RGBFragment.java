/*
 * Drives a lamp-control screen for one Light, which is looked up from the host HomeActivity by a
 * LightEnum name passed in the fragment arguments. Touches on a colour-wheel image sample its
 * bitmap into red, green and blue values. Touches on the strip images, and the temperature seek
 * bar, split 255 between the nw and ww channels. The other seek bars set brightness or white as
 * percentages. Each change is written into the shared Light and then sent through the CmdTask
 * singleton, while ApplicationUtil.saveLight runs only when a drag or touch ends. Mode and speed
 * buttons depend on mIsInitModeOrSpeed: the first press after a colour or temperature change sends
 * an init command, and later presses step the mode or speed.
 */
package com.soldanix.relay.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.MusicActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentSetRGB;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

/**
 * Handles taps and long presses on the four mode/speed buttons. Taps on the colour and music
 * buttons also come through the same onClick.
 */
public class RGBFragment extends BaseFragment implements View.OnClickListener ,View.OnLongClickListener{
    private View mTranslucentView;
    private TitleView mTitleView;
    /**
     * mImg is the colour wheel whose bitmap is sampled; mImgW, mImgW2 and mImgWW are touch strips.
     * mIvPicker is the marker drawn over mImg, mImgW and mImgWW, while mIvPicker2 is the marker
     * for mImgW2.
     */
    private ImageView mImg, mIvPicker, mImgW,mIvPicker2;
    private ImageView mImgWW,mImgW2;
    /**
     * Taken from mImg's drawable in initView and read in bitmap pixel coordinates, which can
     * differ from the view's size, so touch points are scaled before sampling.
     */
    private Bitmap mBitmap;
    /**
     * mSeekBar is the brightness bar whose listener lifts RGB lamps to at least 1%; mSeekBarTP
     * sets the colour-temperature split.
     */
    private SeekBar mSeekBar,mSeekBarTP;
    private TextView mTextView;
    /**
     * Stores its percentage as the light's RGB brightness. A colour pick sets this bar to 100 when
     * that brightness is 0, so the colour is not sent at zero brightness.
     */
    private SeekBar mRGBSeek;
    private TextView rgbSeekText;
    /**
     * White-channel percentage, sent scaled to 0–255 through setColorSwitch.
     */
    private SeekBar mWSeekBar;
    private TextView wSeekText;
    /**
     * CCT brightness percentage. A temperature pick raises it to 100 when it is still 0.
     */
    private SeekBar mCCTSeekBar;
    private TextView cctSeekText;

    /**
     * Shared with ApplicationUtil.musicLight and can be null when getLight finds no match. Most
     * listeners check for null before using it.
     */
    private Light mLight;
    /**
     * Taken from the container in onCreateView and later cast to HomeActivity by the back
     * listener, so the fragment must be hosted in that activity.
     */
    private Context mContext;
    private View mBtnColor;
    private View mBtnMusic;
    private static final String TAG = "RGBFragment";

    private View mBtnModePre;
    private View mBtnModeNext;
    private View mBtnSpeedPre;
    private View mBtnSpeedNext;

    /**
     * True until a mode/speed tap sends initModeAndSpeed. Every ACTION_UP on the colour images,
     * and the end of a temperature drag, sets it back to true, so the next mode/speed tap
     * reinitialises instead of stepping.
     */
    private boolean mIsInitModeOrSpeed=true;//初始化模式和速度状态
    private boolean mIsModeStatus;//模式操作状态
    private TextView mSpeedTv;
    /**
     * Speed shown in mSpeedTv. updateSpeed keeps it in 1..10, and every init or mode change resets
     * it to 7.
     */
    private int mSpeed=7;

    /**
     * Taken from the light when it exists. Passed to the static-colour, temperature-resend and
     * init commands.
     */
    private SkyDanceController mController;
    /**
     * Its height is added to the vertical position of mIvPicker2, which is drawn relative to a
     * different parent area than the mImgW2 touch coordinates.
     */
    private View mllH;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * rgbColorSub and rgbColorM are read in onCreateView. For RGBW lamps, their sum plus 10dp is
     * the vertical offset applied to the wheel picker and to the corner and centre tests.
     */
    private float rgbColorSub;
    private float rgbColorM;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a non-null container, since the context comes from it.
        mContext = container.getContext();
        rgbColorSub = getResources().getDimension(R.dimen.rgb_color_sub);
        rgbColorM = getResources().getDimension(R.dimen.rgb_color_m);

        // The argument under Constant.actToFraKey must be the exact name of a LightEnum constant;
        // otherwise valueOf throws IllegalArgumentException.
        mLight = ((HomeActivity) getActivity()).getLight(LightEnum.valueOf(getArguments().getString(Constant.actToFraKey)));
        if (mLight!=null){
           mController=mLight.getController();
        }
        ApplicationUtil.musicLight=mLight;
        // Inflated without a parent, so full-size layout params are set explicitly.
        View view = inflater.inflate(R.layout.fragment_rgb, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // initView must run first: updateSpeed writes to mSpeedTv and initData writes to the seek
        // bars it finds.
        initView(view);
        updateSpeed();
        initData();
        return view;
    }

    /**
     * Restores the stored RGB brightness onto the bar that matches the lamp type. Setting a bar's
     * progress to a new value fires its listener, which also updates the label and resends the
     * brightness.
     */
    private void initData() {
        if (mLight!=null){
            switch (mLight.getType()){
                case RGB_Lamp:
                case RGBW_Lamp:
                    if (mSeekBar!=null){
                        mSeekBar.setProgress(mLight.getProgressRGB());
                    }
                    break;
                case RGB_CCT_Lamp:
                    if (mRGBSeek!=null){
                        mRGBSeek.setProgress(mLight.getProgressRGB());
                    }
                    break;
            }
        }
    }

    @Override
    public void updateOn() {
        setOn();
    }

    private void initView(View view) {
        mTranslucentView = view.findViewById(R.id.fragment_rgb_translucent);
        mTitleView = (TitleView) view.findViewById(R.id.fragment_rbg_titleview);
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mTitleView.setOnRightImageClickListener(onClickPowerListener);
        if (mLight != null) {
            if (mLight.getName() != null) {
                mTitleView.setTitle(mLight.getName());
            }
        }
        mIvPicker = (ImageView) view.findViewById(R.id.fragment_rbg_picker);
        mIvPicker2 = (ImageView) view.findViewById(R.id.fragment_rbg_picker2);
        mllH = view.findViewById(R.id.fragment_rbg_img_w2_top_h);
        mImg = (ImageView) view.findViewById(R.id.fragment_rbg_img);
        mImg.setOnTouchListener(onTouchListener);
        mImgW = (ImageView) view.findViewById(R.id.fragment_rbg_img_w);
        mImgW.setOnTouchListener(onTouchListener);
        mImgW2 = (ImageView) view.findViewById(R.id.fragment_rbg_img_w2);
        mImgW2.setOnTouchListener(onTouchListener);
        mImgWW=(ImageView) view.findViewById(R.id.fragment_rbg_img_ww);
        mImgWW.setOnTouchListener(onTouchListener);
        // Assumes mImg's drawable is a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        mBitmap = ((BitmapDrawable) mImg.getDrawable()).getBitmap();
        mBtnColor = view.findViewById(R.id.fragment_rgb_color);
        mBtnColor.setOnClickListener(this);
        mBtnMusic = view.findViewById(R.id.fragment_rgb_music);
        mBtnMusic.setOnClickListener(this);
        mBtnModePre = view.findViewById(R.id.fragment_rgb_mode_pre);
        mBtnModePre.setOnClickListener(this);
        // Each mode/speed button gets both listeners. onLongClick returns true, so a long press
        // does not also trigger onClick.
        mBtnModePre.setOnLongClickListener(this);
        mBtnModeNext = view.findViewById(R.id.fragment_rgb_mode_next);
        mBtnModeNext.setOnClickListener(this);
        mBtnModeNext.setOnLongClickListener(this);
        mBtnSpeedPre = view.findViewById(R.id.fragment_rgb_speed_pre);
        mBtnSpeedPre.setOnClickListener(this);
        mBtnSpeedPre.setOnLongClickListener(this);
        mBtnSpeedNext = view.findViewById(R.id.fragment_rgb_speed_next);
        mBtnSpeedNext.setOnClickListener(this);
        mBtnSpeedNext.setOnLongClickListener(this);
        mSpeedTv = (TextView) view.findViewById(R.id.fragment_rgb_speed);

        mSeekBar = (SeekBar) view.findViewById(R.id.fragment_rbg_seek);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        mSeekBarTP = (SeekBar) view.findViewById(R.id.fragment_rgb_seek_tp);
        mSeekBarTP.setOnSeekBarChangeListener(onSeekBarTPChangeListener);

        mTextView = (TextView) view.findViewById(R.id.fragment_rbg_text);

        View rgb_ll = view.findViewById(R.id.fragment_rgb_rgb_ll);
        mRGBSeek = (SeekBar) view.findViewById(R.id.fragment_rgb_rgb_seek);
        mRGBSeek.setOnSeekBarChangeListener(rgbSeekChangListener);
        rgbSeekText = (TextView) view.findViewById(R.id.fragment_rgb_rgb_seek_text);

        View rgbw_ll = view.findViewById(R.id.fragment_rgb_rgbw_ll);
        View w_ll = view.findViewById(R.id.fragment_rgb_w_ll);
        mWSeekBar = (SeekBar) view.findViewById(R.id.fragment_rgb_w_seek);
        mWSeekBar.setOnSeekBarChangeListener(wSeekChangListener);
        wSeekText = (TextView) view.findViewById(R.id.fragment_rgb_w_seek_text);

        View cct_ll = view.findViewById(R.id.fragment_rgb_cct_ll);
        mCCTSeekBar = (SeekBar) view.findViewById(R.id.fragment_rgb_cct_seek);
        mCCTSeekBar.setOnSeekBarChangeListener(cctSeekChangListener);
        cctSeekText = (TextView) view.findViewById(R.id.fragment_rgb_cct_seek_text);
        // RGB and RGBW lamps show the rgb row and hide the rgbw row, and RGBW lamps also show the
        // mImgWW white strip. RGB_CCT lamps show the CCT row. Other types, or a null light, keep
        // the visibilities set in the layout file.
        if (mLight != null) {
            switch (mLight.getType()) {
                case RGB_Lamp:
                    rgb_ll.setVisibility(View.VISIBLE);
                    rgbw_ll.setVisibility(View.GONE);
                    break;
                case RGBW_Lamp:
                    rgb_ll.setVisibility(View.VISIBLE);
                    rgbw_ll.setVisibility(View.GONE);
                    mImgWW.setVisibility(View.VISIBLE);
                    break;
                case RGB_CCT_Lamp:
                    cct_ll.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Applies the power overlay once all views are bound, because setOn touches mTitleView,
        // mTranslucentView and both pickers.
        setOn();
    }


    /**
     * Calls HomeActivity.updateTab only while the global ApplicationUtil.mIsOn flag is set;
     * otherwise the tap does nothing.
     */
    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            if (ApplicationUtil.mIsOn) {
                ((HomeActivity) mContext).updateTab();
            }
        }
    };

    /**
     * Writes the percentage into the light, hides both pickers and sends brightness through
     * setBrightness. Saving waits for onStopTrackingTouch, so intermediate drag ticks are not
     * persisted.
     */
    SeekBar.OnSeekBarChangeListener rgbSeekChangListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (mLight != null) {
                mLight.setProgressRGB(i);
                rgbSeekText.setText(i + "%");
                mIvPicker.setVisibility(View.GONE);
                mIvPicker2.setVisibility(View.GONE);
                setBrightness();
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ApplicationUtil.saveLight();
        }
    };

    /**
     * Sends the white level as getV(i, 0); for example, 50% becomes 50*255/100 = 127.
     */
    SeekBar.OnSeekBarChangeListener wSeekChangListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (mLight != null) {
                mLight.setProgressW(i);
                wSeekText.setText(i + "%");
                mIvPicker.setVisibility(View.GONE);
                mIvPicker2.setVisibility(View.GONE);
                CmdTask.getInstance().setColorSwitch(mLight,getV(i,0));
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ApplicationUtil.saveLight();
        }
    };

    /**
     * Same flow as the RGB bar, but it stores the CCT brightness and sends it through
     * setBrightnessCCT.
     */
    SeekBar.OnSeekBarChangeListener cctSeekChangListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (mLight != null) {
                mLight.setProgressCCT(i);
                cctSeekText.setText(i + "%");
                mIvPicker.setVisibility(View.GONE);
                mIvPicker2.setVisibility(View.GONE);
                setBrightnessCCT();
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ApplicationUtil.saveLight();
        }
    };


    /**
     * Flips the light's on state, sends the new switch state to its controller, then redraws the
     * power icon and overlay to match.
     */
    TitleView.OnRightImageClickListener onClickPowerListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View view) {
            if (mLight != null) {
                mLight.setOn(!mLight.isOn());
                CmdTask.getInstance().setSingleSwitchStatus(mLight.getController(), mLight.isOn());
                setOn();
            }
        }
    };
    /**
     * Clamps progress to 0..100 and sets nw = progress/100*255 truncated, with ww = 255 - nw; for
     * example, 40 gives nw 102 and ww 153. Values up to 5 snap to full warm (ww 255, nw 0), and
     * values from 95 up snap to nw 255, ww 0.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarTPChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress<0){
                progress=0;
            }else if (progress>100){
                progress=100;
            }
            int nw=(int) (Double.valueOf(progress)/100*255);
            int ww=255-nw;
            if (progress<=5){
                ww=255;
                nw=0;
            }else if (progress>=95){
                nw=255;
                ww=0;
            }
            mLight.setWw(ww);
            mLight.setNw(nw);
            // If CCT brightness is 0, setting that bar to 100 fires its listener, which sends
            // brightness before the temperature command goes out.
            if (mLight.getProgressCCT()==0){
                mCCTSeekBar.setProgress(100);
            }
            setColorTemperature();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ends the drag by arming the next mode/speed tap to reinitialise, then persists the
            // light.
            mIsInitModeOrSpeed=true;
            ApplicationUtil.saveLight();
        }
    };
    /**
     * Stores the percentage and sends it. An RGB lamp never goes below 1%: progress 0 is stored
     * and shown as 1% and sent as getV(1, 0) = 2, while the bar itself stays at 0.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mLight != null) {
                //当灯为RGB灯时，亮度最低一档显示1%
                if ((LightEnum.RGB_Lamp.equals(mLight.getType())) && progress < 1) {
                    progress = 1;
                }
                mLight.setProgressRGB(progress);
            }
            mIvPicker.setVisibility(View.GONE);
            mIvPicker2.setVisibility(View.GONE);
            mTextView.setText(progress + "%");
            setBrightness();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ApplicationUtil.saveLight();
        }
    };

    /**
     * When the light is on, shows the lit power icon and hides the overlay. When it is off, shows
     * the overlay and hides both pickers. A cleared global ApplicationUtil.mIsOn then forces the
     * overlay visible whatever the light's state; with a null light, only that global check
     * applies.
     */
    private void setOn() {
        if (mLight != null) {
            if (mLight.isOn()) {
                mTitleView.setRightBackGround(R.mipmap.power_button2t);
                mTranslucentView.setVisibility(View.GONE);
            } else {
                mTitleView.setRightBackGround(R.drawable.btn_power);
                mTranslucentView.setVisibility(View.VISIBLE);
                mIvPicker.setVisibility(View.GONE);
                mIvPicker2.setVisibility(View.GONE);
            }
        }

        if (!ApplicationUtil.mIsOn) {
            mTranslucentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update() {

    }

    /**
     * Hides both pickers before dispatching, so any button tap clears the marker left by a colour
     * touch.
     */
    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        if (mIvPicker!=null){
            mIvPicker.setVisibility(View.GONE);
        }
        if (mIvPicker2!=null){
            mIvPicker2.setVisibility(View.GONE);
        }


        if (viewID == mBtnColor.getId()) {
            mIsModeStatus=false;
            DialogFragmentSetRGB dialog = new DialogFragmentSetRGB();
            // Opens the RGB dialog with the light passed to it.
            dialog.show(getActivity().getFragmentManager(), "RGBFragment", mLight);
        } else if (viewID == mBtnMusic.getId()) {
            // Starts MusicActivity only when checkAppPermission reports that storage read access
            // is granted.
            if (((HomeActivity) getActivity()).checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                startActivity(intent);
            }
        } else if (viewID == mBtnModePre.getId()) {
            //上一个
            mIsModeStatus=true;
            // After a colour or temperature change, the first tap only sends initModeAndSpeed and
            // shows speed 7; the tap after that sends modeSub. The other three buttons follow the
            // same two-step rule.
            if (mIsInitModeOrSpeed){
                initModeAndSpeed();
                mIsInitModeOrSpeed=false;
            }else{
                modeSub();
            }
        } else if (viewID == mBtnModeNext.getId()) {
            //下一个
            mIsModeStatus=true;

            if (mIsInitModeOrSpeed){
                initModeAndSpeed();
                mIsInitModeOrSpeed=false;
            }else{
                modeAdd();
            }
        } else if (viewID == mBtnSpeedPre.getId()) {
            //减速
            if (mIsInitModeOrSpeed){
                initModeAndSpeed();
                mIsInitModeOrSpeed=false;
            }else{
                speedSub();
            }
        } else if (viewID == mBtnSpeedNext.getId()) {
            //加速
            if (mIsInitModeOrSpeed){
                initModeAndSpeed();
                mIsInitModeOrSpeed=false;
            }else{
                speedAdd();
            }
        }
    }

    /**
     * Sends the current colour with isAdd set to true.
     */
    private void setStaticColor() {
        setStaticColor(true);
    }
    /**
     * State for sending colour temperature: 0 means not yet probed, 1 means send normally, and 2
     * means always use the resend command. The value is set only by the runnable below, about 500
     * ms after the last send made in state 0 reports true.
     */
    int mIsNw=0;//初始化0  1：不需要补发  2：需要补发
    /**
     * In state 0, when CmdTask returns false nothing is scheduled and mIsNw stays 0, so the next
     * call probes again.
     */
    private void setColorTemperature() {
        Log.e(TAG,"ColorTemperature:nw:"+mLight.getNw());
        switch (mIsNw){
            case 0://查询是否发送
                Log.e(TAG,"色温k:查询发送:");
                // When CmdTask returns true, the runnable checks ApplicationUtil.mIsSendingNw 500
                // ms after this send to choose mode 1 or 2; a check still waiting is put off, so
                // only one runs. Once the mode is chosen, later calls skip the probe.
                if(CmdTask.getInstance().setColorTemperature(mLight,mLight.getNw())){
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 500);
                }
                break;
            case 1://不需要补发正常发送
                Log.e(TAG,"色温k:正常发送:");
                CmdTask.getInstance().setColorTemperature(mLight,mLight.getNw());
                break;
            case 2://需要补发
                Log.e(TAG,"色温k:正常补发:");
                CmdTask.getInstance().setStaticColor_1_5_nw(mController,mLight);
                break;
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Resolves state 0 after the delay. If ApplicationUtil.mIsSendingNw is still set, it resends
     * nw once and switches to mode 2; otherwise it switches to mode 1. Either way, the probe is
     * not repeated.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (ApplicationUtil.mIsSendingNw){
                Log.e(TAG,"色温k:已补发:");
                CmdTask.getInstance().setStaticColor_1_5_nw(mController,mLight);
                mIsNw=2;
            }else{
                mIsNw=1;
                Log.e(TAG,"色温k:不需要补发:");
            }

        }
    };
    private void updateUI() {
    }

    /**
     * Sends the light's stored red, green and blue through the controller.
     */
    private void setStaticColor(boolean isAdd) {
        CmdTask.getInstance().setStaticColor_1_5(mController, mLight, isAdd);
    }


    /**
     * Brightness goes out as 0–255 through getV; for example, 100% sends 255 and 50% sends 127.
     */
    private void setBrightness() {
        CmdTask.getInstance().setBrightness(mLight, getV(mLight.getProgressRGB(), 0));
    }

    /**
     * Same as setBrightness, but it reads the CCT brightness percentage.
     */
    private void setBrightnessCCT() {
        CmdTask.getInstance().setBrightness(mLight, getV(mLight.getProgressCCT(), 0));
    }

    /**
     * Converts dp to pixels with the display's density; the cast truncates the fraction.
     */
    private int dipToPx(int dip){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,mContext.getResources().getDisplayMetrics());
    }


    /**
     * One listener serves all four images and picks a branch by view id. It always returns true so
     * it keeps receiving MOVE and UP for the gesture. Each ACTION_UP persists the light and arms
     * mIsInitModeOrSpeed.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            switch (v.getId()) {
                // White strip for RGBW lamps. The y value is clamped into the image, but an x too
                // close to either edge ends handling for that event with no update.
                case R.id.fragment_rbg_img_ww:
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIsModeStatus=false;
                            mIvPicker.setVisibility(View.VISIBLE);
                            int widthWW = mImgWW.getWidth();
                            int heightWW = mImgWW.getHeight();
                            int xWW = (int) event.getX();
                            int yWW = (int) event.getY();

                            if (yWW < Constant.pickerWH / 2) {
                                yWW = Constant.pickerWH / 2;
                            } else if (yWW > heightWW - Constant.pickerWH / 2) {
                                yWW = heightWW - Constant.pickerWH / 2;
                            }
                            if (xWW < Constant.pickerWH / 2 || yWW < Constant.pickerWH / 2 || xWW > widthWW - Constant.pickerWH / 2 || yWW > heightWW - Constant.pickerWH / 2) {
                                break;
                            }

                            int pickerLeftWW = xWW - Constant.pickerWH / 2;
                            int pickerTopWW = yWW - Constant.pickerWH / 2;
                            int pickerRightWW = xWW + Constant.pickerWH / 2;
                            int pickerBottomWW = yWW + Constant.pickerWH / 2;

                            mIvPicker.layout(pickerLeftWW, pickerTopWW, pickerRightWW, pickerBottomWW);


                            // Percentage = max(pickerLeft - pickerWH/2, 0) / (width - 2*pickerWH)
                            // * 100, clamped to 0..100. With pickerWH 40, width 440 and a touch at
                            // x 220: pickerLeft is 200, (200-20)/360 gives 50, and 127 is sent.
                            int nwWW = (int) (Double.valueOf(Math.max(pickerLeftWW- Constant.pickerWH/2,0)) / (mImgWW.getWidth()-Constant.pickerWH*2) * 100);
                            if (nwWW < 0) {
                                nwWW = 0;
                            } else if (nwWW > 100) {
                                nwWW = 100;
                            }


                            if (mLight!=null) {
                                mLight.setProgressW(nwWW);
                                CmdTask.getInstance().setColorSwitch(mLight,getV(nwWW,0));
                            }


                            break;
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            mIsInitModeOrSpeed=true;
                            break;
                    }
                    break;
                // For this strip the names swap axes: xW2 holds the touch Y, clamped against the
                // height, and yW2 holds the touch X, checked against the width.
                case R.id.fragment_rbg_img_w2:
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIsModeStatus=false;
                            mIvPicker.setVisibility(View.GONE);
                            mIvPicker2.setVisibility(View.VISIBLE);
                            int widthW2 = mImgW2.getWidth();
                            int heightW2 = mImgW2.getHeight();
                            int xW2 = (int) event.getY();
                            int yW2 = (int) event.getX();

                            if (xW2 < Constant.pickerWH / 2) {
                                xW2 = Constant.pickerWH / 2;
                            } else if (xW2 > heightW2 - Constant.pickerWH / 2) {
                                xW2 = heightW2 - Constant.pickerWH / 2;
                            }
                            if (yW2 < Constant.pickerWH / 2 || xW2 < Constant.pickerWH / 2 || yW2 > widthW2 - Constant.pickerWH / 2 || xW2 > heightW2 - Constant.pickerWH / 2) {
                                break;
                            }

                            // mIvPicker2 is shifted right by pickerWH and down by mllH's height
                            // plus twice color_tem_h, so it lines up with the strip inside its own
                            // parent.
                            int pickerLeftW2 = yW2 - Constant.pickerWH / 2+Constant.pickerWH;
                            int pickerTopW2 = xW2 - Constant.pickerWH / 2+mllH.getHeight()+(int) (getResources().getDimension(R.dimen.color_tem_h)*2);
                            int pickerRightW2 = yW2 + Constant.pickerWH / 2+Constant.pickerWH;
                            int pickerBottomW2 = xW2 + Constant.pickerWH / 2+mllH.getHeight()+(int) (getResources().getDimension(R.dimen.color_tem_h)*2);

                            mIvPicker2.layout(pickerLeftW2, pickerTopW2, pickerRightW2, pickerBottomW2);


                            // The ratio uses pickerLeftW2, which already includes the extra
                            // pickerWH, and 5 is then subtracted. With pickerWH 40, width 440 and
                            // a touch at x 220: left is 240, 220/360 gives 61, minus 5 is 56, so
                            // nw is 142 and ww is 113.
                            int nwW2 = (int) (Double.valueOf(Math.max(pickerLeftW2- Constant.pickerWH/2,0)) / (mImgW2.getWidth()-Constant.pickerWH*2) * 100);
                            nwW2=nwW2-5;
                            if (nwW2<0){
                                nwW2=0;
                            }else if (nwW2>100){
                                nwW2=100;
                            }

                            int nw=(int) (Double.valueOf(nwW2)/100*255);
                            int ww=255-nw;
                            // Only the clamped extremes snap: 0 gives full warm and 100 gives full
                            // nw, unlike the other temperature inputs, which snap within a margin.
                            if (nwW2<=0){
                                nw=0;
                                ww=255;
                            }else if (nwW2>=100){
                                nw=255;
                                ww=0;
                            }
                            mLight.setWw(ww);
                            mLight.setNw(nw);
                            if (mLight.getProgressCCT()==0){
                                mCCTSeekBar.setProgress(100);
                            }
                            setColorTemperature();
                            break;
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            mIsInitModeOrSpeed=true;
                            break;
                    }
                    break;
                // Temperature strip that uses mIvPicker. It shares the position maths with the
                // white strip but turns the percentage into an nw/ww split.
                case R.id.fragment_rbg_img_w:
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIsModeStatus=false;
                            mIvPicker.setVisibility(View.VISIBLE);
                            mIvPicker2.setVisibility(View.GONE);
                            int widthW = mImgW.getWidth();
                            int heightW = mImgW.getHeight();
                            int yW = (int) event.getY();
                            int xW = (int) event.getX();

                            if (yW < Constant.pickerWH / 2) {
                                yW = Constant.pickerWH / 2;
                            } else if (yW > heightW - Constant.pickerWH / 2) {
                                yW = heightW - Constant.pickerWH / 2;
                            }
                            if (xW < Constant.pickerWH / 2 || yW < Constant.pickerWH / 2 || xW > widthW - Constant.pickerWH / 2 || yW > heightW - Constant.pickerWH / 2) {
                                break;
                            }

                            int pickerLeftW = xW - Constant.pickerWH / 2;
                            int pickerTopW = yW - Constant.pickerWH / 2;
                            int pickerRightW = xW + Constant.pickerWH / 2;
                            int pickerBottomW = yW + Constant.pickerWH / 2;

                            mIvPicker.layout(pickerLeftW, pickerTopW, pickerRightW, pickerBottomW);


                            int nwW = (int) (Double.valueOf(Math.max(pickerLeftW- Constant.pickerWH/2,0)) / (mImgW.getWidth()-Constant.pickerWH*2) * 100);
                            if (nwW < 0) {
                                nwW = 0;
                            } else if (nwW > 100) {
                                nwW = 100;
                            }

                            int nw=(int) (Double.valueOf(nwW)/100*255);
                            int ww=255-nw;
                            // Snaps at 5 and below to full warm and at 98 and above to full nw;
                            // for example, 50 gives nw 127 and ww 128.
                            if (nwW<=5){
                                nw=0;
                                ww=255;
                            }else if (nwW>=98){
                                nw=255;
                                ww=0;
                            }
                            mLight.setWw(ww);
                            mLight.setNw(nw);
                            if (mLight.getProgressCCT()==0){
                                mCCTSeekBar.setProgress(100);
                            }
                            setColorTemperature();
                            break;
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            mIsInitModeOrSpeed=true;
                            break;
                    }
                    break;
                // Colour wheel. Both coordinates are clamped first, so the bounds check after them
                // rejects a touch only when the image is narrower or shorter than the picker.
                case R.id.fragment_rbg_img:
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIsModeStatus=false;
                            mIvPicker.setVisibility(View.VISIBLE);
                            int width = mImg.getWidth();
                            int height = mImg.getHeight();
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            Log.e(TAG,"getRawY:"+(int)event.getRawY());
                            if (x < Constant.pickerWH / 2) {
                                x = Constant.pickerWH / 2;
                            } else if (x > mImg.getWidth() - Constant.pickerWH / 2) {
                                x = mImg.getWidth() - Constant.pickerWH / 2;
                            }

                            if (y < Constant.pickerWH / 2) {
                                y = Constant.pickerWH / 2;
                            } else if (y > mImg.getHeight() - Constant.pickerWH / 2) {
                                y = mImg.getHeight() - Constant.pickerWH / 2;
                            }

                            Log.e(TAG,"getY:"+y);

                            if (x < Constant.pickerWH / 2 || y < Constant.pickerWH / 2 || x > width - Constant.pickerWH / 2 || y > height - Constant.pickerWH / 2) {
                                break;
                            }
                            int pickerLeft = x - Constant.pickerWH / 2;
                            int pickerTop = y - Constant.pickerWH / 2;
                            int pickerRight = x + Constant.pickerWH / 2;
                            int pickerBottom = y + Constant.pickerWH / 2;
                            //RGBW

                            if (mLight!=null&&mLight.getType().equals(LightEnum.RGBW_Lamp)){
                                // For RGBW lamps the wheel sits lower in the picker's parent, so
                                // the marker is moved down by the same offset used elsewhere.
                                pickerTop= (int) (pickerTop+ (rgbColorSub + rgbColorM +dipToPx(10)));
                                pickerBottom=(int) (pickerBottom+(rgbColorSub+rgbColorM+dipToPx(10)));
                            }

                            mIvPicker.layout(pickerLeft, pickerTop, pickerRight, pickerBottom);

                            // The picker's centre: both the bitmap sample and the centre white
                            // zone test below read this value.
                            int centerX = pickerLeft + (pickerRight-pickerLeft) / 2;
                            int centerY = pickerTop + (pickerBottom-pickerTop) / 2;
                            // scale view coordinates to bitmap coordinates
                            int bitmapX = (int) ((double) mBitmap.getWidth() / mImg.getWidth() * centerX);
                            // Scaling a centre that lies on the right edge can reach exactly the
                            // bitmap width, so the index is pulled back to the last column.
                            if (bitmapX >= mBitmap.getWidth()) {
                                bitmapX = mBitmap.getWidth() - 1;
                            } else if (bitmapX < 0) {
                                bitmapX = 0;
                            }

                            // For RGBW lamps the picker was drawn lower by rgbColorSub + rgbColorM
                            // + 10dp, which is taken back off before sampling.
                            int bitmapCenterY = centerY;
                            if (mLight!=null&&mLight.getType().equals(LightEnum.RGBW_Lamp)){
                                bitmapCenterY=(int) (centerY-(rgbColorSub+rgbColorM+dipToPx(10)));
                            }

                            int bitmapY = (int) ((double) mBitmap.getHeight() / mImg.getHeight() * bitmapCenterY);
                            // Same bound as for x. For RGBW lamps the offset can be subtracted
                            // from near the top and go negative, so the lower clamp matters too.
                            if (bitmapY >= mBitmap.getHeight()) {
                                bitmapY = mBitmap.getHeight() - 1;
                            } else if (bitmapY < 0) {
                                bitmapY = 0;
                            }
                            int pixel = 0;

                            // Color.red, green and blue then extract the 8-bit channels of this
                            // ARGB pixel.
                            pixel = mBitmap.getPixel(bitmapX, bitmapY);

                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            // Half the space left and right of the wheel within the screen width;
                            // it is used only by the yellow and green corner tests.
                            int wh=(ScreenUtils.getScreenWidth(mContext)-mImg.getWidth())/2;


                            // Vertical offset for the tests below: 0 for most lamps and the RGBW
                            // shift for RGBW lamps, so those tests follow the lowered marker.
                            int dm=0;

                            if (mLight!=null&&mLight.getType().equals(LightEnum.RGBW_Lamp)){
                                dm=(int) (dm+(rgbColorSub+rgbColorM+dipToPx(10)));
                            }

                            // Overrides the sampled colour near the wheel's marked spots, testing
                            // in order so the first match wins: top-left gives pure red,
                            // bottom-left blue, then yellow, then bottom-right green, and a
                            // 100-pixel square around the centre gives white. For example,
                            // pickerLeft 10 and pickerTop 20 with dm 0 gives red.
                            if (pickerLeft<50&&pickerTop<dm+50){
                                red=255;
                                green=0;
                                blue=0;
                            }else if (pickerLeft<50&&mImg.getHeight()-pickerBottom<50){
                                red=0;
                                green=0;
                                blue=255;
                            }else if (y<50&&mImg.getHeight()-pickerLeft-wh<50){
                                red=255;
                                green=255;
                                blue=0;
                            }else if (mImg.getWidth()-pickerLeft-wh<50&&mImg.getHeight()-pickerBottom<50){
                                red=0;
                                green=255;
                                blue=0;
                            }else if (centerX>mImg.getWidth()/2-50&&centerX<mImg.getWidth()/2+50&&centerY>mImg.getHeight()/2-50+dm&&centerY<mImg.getHeight()/2+50+dm){
                                red=255;
                                green=255;
                                blue=255;
                            }

                            Log.e(TAG,"red, green ,blue:"+red+" "+green+" "+blue);
                            mLight.setRed(red);
                            mLight.setGreen(green);
                            mLight.setBlue(blue);
                            // Raising mRGBSeek fires its listener, which sends brightness before
                            // the colour command below.
                            if (mLight.getProgressRGB()==0){
                                mRGBSeek.setProgress(100);
                            }
                            setStaticColor();
                            break;
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            mIsInitModeOrSpeed=true;
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Shows speed 7 and sends the init command through the controller. Tap handling calls this in
     * place of the first step after any colour change.
     */
    private void initModeAndSpeed(){
        mSpeed=7;
        updateSpeed();
        CmdTask.getInstance().initModeAndSpeed(mController,mLight);
    }
    /**
     * Clamps only the displayed value. At speed 10, speedAdd still sends its command while the
     * label stays at 10.
     */
    private void updateSpeed(){
        if (mSpeed<1){
            mSpeed=1;
        }else if (mSpeed>10){
            mSpeed=10;
        }
        mSpeedTv.setText(String.valueOf(mSpeed));
    }

    /**
     * A mode change resets the displayed speed to 7 before sending, and modeSub does the same.
     */
    private void modeAdd(){
        mSpeed=7;
        updateSpeed();
        CmdTask.getInstance().modeAdd(mLight);
    }
    private void modeSub(){
        mSpeed=7;
        updateSpeed();
        CmdTask.getInstance().modeSub(mLight);
    }

    /**
     * Adjusts the displayed speed by one in each direction, then sends the matching command. The
     * value reaches the device only through that command.
     */
    private void speedAdd(){
        mSpeed++;
        updateSpeed();
        CmdTask.getInstance().speedAdd(mLight);
    }
    private void speedSub(){
        mSpeed--;
        updateSpeed();
        CmdTask.getInstance().speedSub(mLight);
    }

    /**
     * Maps 0..100 linearly onto minValue..255 with integer division. For example, getV(50, 0) is
     * 127 and getV(50, 55) is 50*200/100+55 = 155. Every caller here passes 0.
     */
    private int getV(int progress, int minValue) {
        return progress * (255 - minValue) / 100 + minValue;
    }


    /**
     * Sends the long-press variants without changing mSpeed or the init flag. Returning true
     * consumes the press, so onClick does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        int viewID = v.getId();
        if (viewID == mBtnModePre.getId()) {
            //上一个
            CmdTask.getInstance().modeSubLongClick(mLight);
        } else if (viewID == mBtnModeNext.getId()) {
            //下一个
            CmdTask.getInstance().modeAddLongClick(mLight);
        } else if (viewID == mBtnSpeedPre.getId()) {
            //减速
            CmdTask.getInstance().speedSubLong(mLight);
        } else if (viewID == mBtnSpeedNext.getId()) {
            //加速
            CmdTask.getInstance().speedAddLong(mLight);
        }

        return true;
    }
}
