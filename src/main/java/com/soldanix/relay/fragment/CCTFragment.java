/*
 * Shows one light's colour-temperature and brightness controls and sends changes to its controller
 * through CmdTask. onCreateView finds the Light by the enum name in the arguments, copies its
 * channel levels and brightness into fields and, when a light is found, sends them once. Dragging
 * on the first strip turns the horizontal position into a warm/neutral split sent by
 * setColorTemperature, whose send route is settled by a delayed check; dragging on the second
 * strip or the seek bar changes brightness. Lifting the finger or releasing the seek bar saves
 * lights through ApplicationUtil.saveLight, and the power button flips the light.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

/**
 * description 首页-色温颜色
 */

public class CCTFragment extends BaseFragment {
    private static final String TAG = "CCTFragment";
    private Context mContext;
    private ImageView mImg,mImg2;
    private ImageView mIvPicker,mIvPicker2;
    private TextView mTextView;
    private TitleView mTitleView;
    private View mTranslucentView;
    private SkyDanceController mController;
    private Light mLight;
    private Bitmap color_plate_bitmap; //色调图片

    /**
     * Brightness percent; 50 until replaced by the light's stored value. setBrightness and
     * setStaticColor_1_5 raise 0 to 1 before use.
     */
    private int mProgress = 50;  //灯光亮度
    /**
     * Warm and neutral levels, 0 to 255; after any drag on the first strip they add up to exactly
     * 255. The defaults are all neutral, no warm.
     */
    private int ww = 0;
    private int nw = 255;
    private  int cw=0;
    private SeekBar mSeekBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must not be null here, and mContext is later cast to HomeActivity for the
        // back button.
        mContext = container.getContext();
        // The arguments must carry a LightEnum constant name under actToFraKey, since valueOf
        // throws for any other string; getLight may still return null, which is checked before the
        // fields are copied.
        mLight = ((HomeActivity)getActivity()).getLight(LightEnum.valueOf(getArguments().getString(Constant.actToFraKey)));
            if(mLight!=null){
                ww=mLight.getWw();
                nw=mLight.getNw();
                cw=mLight.getCw();
                mProgress = mLight.getProgress();
                mController= mLight.getController();
            }
        // Inflated with no parent, so full-size layout params (-1 is MATCH_PARENT) are set by
        // hand.
        View view = inflater.inflate(R.layout.fragment_cct_lamp, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        initView(view);
        // Sends the stored mix and brightness once at start-up; setting the seek bar afterwards
        // fires its listener and sends them again. Without a light there is nothing to send.
        if (mLight != null) {
            setStaticColor_1_5();
            mSeekBar.setProgress(mProgress);
        }
        return view;
    }

    /**
     * Refreshes the power button and overlay from the current on state.
     */
    @Override
    public void updateOn() {
        setOn();
    }

    private void initView(View view) {
        mTranslucentView = view.findViewById(R.id.fragment_cct_translucent);
        mTitleView = (TitleView) view.findViewById(R.id.fragment_cct_lamp_titleview);
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mTitleView.setOnRightImageClickListener(onClickPowerListener);
        if (mLight != null && mLight.getName() != null) {
            mTitleView.setTitle(mLight.getName());
        }
        mIvPicker = (ImageView) view.findViewById(R.id.fragment_cct_lamp_picker);
        mIvPicker2= (ImageView) view.findViewById(R.id.fragment_cct_lamp_picker2);
        mImg = (ImageView) view.findViewById(R.id.fragment_cct_lamp_img);
        mImg.setOnTouchListener(onTouchListener);
        mImg2=(ImageView) view.findViewById(R.id.fragment_cct_lamp_img2);
        mImg2.setOnTouchListener(onTouchListener);
        // The cast needs the first strip's drawable to be a BitmapDrawable, otherwise a
        // ClassCastException ends view creation.
        color_plate_bitmap = ((BitmapDrawable) mImg.getDrawable()).getBitmap();
        mSeekBar = (SeekBar) view.findViewById(R.id.fragment_cct_lamp_seek);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mTextView = (TextView) view.findViewById(R.id.fragment_cct_lamp_text);
        // Called last because setOn touches the title view, overlay and picker found above.
        setOn();
    }
    /**
     * A light that is on hides the overlay; one that is off shows it and hides the first picker.
     * The global ApplicationUtil.mIsOn flag being false shows the overlay in every case, including
     * when no light was found.
     */
    private void setOn() {
        if (mLight != null ) {
            if(mLight.isOn()){
                mTitleView.setRightBackGround(R.mipmap.power_button2t);
                mTranslucentView.setVisibility(View.GONE);
            }else{
                mTitleView.setRightBackGround(R.drawable.btn_power);
                mTranslucentView.setVisibility(View.VISIBLE);
                mIvPicker.setVisibility(View.GONE);
            }
        }
        if (!ApplicationUtil.mIsOn) {
            mTranslucentView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Back button: does nothing while the global flag is off; otherwise asks HomeActivity to
     * update its tabs.
     */
    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            if (ApplicationUtil.mIsOn) {
                ((HomeActivity)mContext).updateTab();
            }
        }
    };
    TitleView.OnRightImageClickListener onClickPowerListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View v) {
            // The light's state is flipped first, so the command sends the new state, and the view
            // follows it.
            if (mLight != null) {
                mLight.setOn(!mLight.isOn());
                CmdTask.getInstance().setSingleSwitchStatus(mLight.getController(),mLight.isOn());
                setOn();
            }
        }
    };
    //亮度
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Also fired by the setProgress call in onCreateView, so the start-up mix is sent a second
        // time. Each step hides the first picker and sends the full mix with the new brightness.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mIvPicker.setVisibility(View.GONE);
            mProgress = progress;
            setStaticColor_1_5();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saved only when the thumb is released, not on every step.
            ApplicationUtil.saveLight();
        }
    };

    private void updateUI() {
    }
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is compared whole, so secondary-pointer down and up events, which carry
            // index bits, match no case and are just consumed.
            int action = event.getAction();
            switch (v.getId()) {
                case R.id.fragment_cct_lamp_img:
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            {
                            // Only the marker of the strip being touched stays visible.
                            mIvPicker2.setVisibility(View.GONE);
                            mIvPicker.setVisibility(View.VISIBLE);
                            int y = (int) event.getY();
                            int x = (int) event.getX();
                            // The clamp keeps the whole marker inside the strip: with pickerWH 40
                            // and a 480-px strip, x stays between 20 and 460.
                            if (x < Constant.pickerWH / 2) { //如果坐标点小于图片的一半 就取出图片的一半
                                x = Constant.pickerWH / 2;
                            } else if (x > mImg.getWidth() - Constant.pickerWH / 2) { //如果坐标点大于整个图片的宽度 就取出图片的尺寸一半
                                x = mImg.getWidth() - Constant.pickerWH / 2;
                            }
                            if (y < Constant.pickerWH / 2) { //如果坐标点小于图片的一半 就取出图片的一半
                                y = Constant.pickerWH / 2;
                            } else if (y > mImg.getHeight() - Constant.pickerWH / 2) { //如果坐标点大于整个图片的高度 就取出图片的尺寸一半
                                y = mImg.getHeight() - Constant.pickerWH / 2;
                            }
                            // After clamping this holds only if the strip is smaller than the
                            // marker in that direction, and then the touch is consumed with no
                            // change.
                            if (x < Constant.pickerWH / 2 || y < Constant.pickerWH / 2
                                    || x > mImg.getWidth() - Constant.pickerWH / 2 || y > mImg.getHeight() - Constant.pickerWH / 2) {
                                return true;
                            }
                            int l = x - Constant.pickerWH / 2;
                            int t = y - Constant.pickerWH / 2;
                            int r = x + Constant.pickerWH / 2;
                            int b = y + Constant.pickerWH / 2;
                            mIvPicker.layout(l, t, r, b); //设置位置
                            // Percent is measured from the marker's left edge, less another half
                            // marker, over the strip's shown width less two markers, as on the
                            // colour screen. For example, with pickerWH 40, l 120 and strip width
                            // 480, this gives 100 / 400 * 100 = 25.
                            int mValue = (int) (Double.valueOf(Math.max(l - Constant.pickerWH / 2, 0)) //需要水平滑块的中心在左右
                                    / (mImg.getWidth() - Constant.pickerWH * 2) * 100); //百分比
                            // Needed because l can reach width minus pickerWH: with width 480 and
                            // pickerWH 40, l 440 gives 420 / 400 * 100 = 105, cut to 100.
                            if (mValue < 0) {
                                mValue = 0;
                            } else if (mValue > 100) {
                                mValue = 100;
                            }
                            // Neutral scales the percent to 255 and warm is the rest: 25 gives nw
                            // 63 and ww 192.
                            nw = (int) (Double.valueOf(mValue) / 100 * 255);
                            ww = 255 - nw;
                            // The last three percent at each end snap to pure warm or pure
                            // neutral.
                            if (mValue <= 3) {
                                ww = 255;
                                nw = 0;
                            } else if (mValue >= 97) {
                                ww = 0;
                                nw = 255;
                            }
                                // Stored on the light before sending, because setColorTemperature
                                // reads nw back from it.
                                mLight.setNw(nw);
                                mLight.setWw(ww);
                                setColorTemperature();
                        }
                    }
                    break;
                case R.id.fragment_cct_lamp_img2:
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            {
                                // Second strip: brightness only; the channel mix is left alone.
                                mIvPicker.setVisibility(View.GONE);
                                mIvPicker2.setVisibility(View.VISIBLE);
                                int y = (int) event.getY();
                                int x = (int) event.getX();
                                if (x < Constant.pickerWH / 2) { //如果坐标点小于图片的一半 就取出图片的一半
                                    x = Constant.pickerWH / 2;
                                } else if (x > mImg2.getWidth() - Constant.pickerWH / 2) { //如果坐标点大于整个图片的宽度 就取出图片的尺寸一半
                                    x = mImg2.getWidth() - Constant.pickerWH / 2;
                                }
                                if (y < Constant.pickerWH / 2) { //如果坐标点小于图片的一半 就取出图片的一半
                                    y = Constant.pickerWH / 2;
                                } else if (y > mImg2.getHeight() - Constant.pickerWH / 2) { //如果坐标点大于整个图片的高度 就取出图片的尺寸一半
                                    y = mImg2.getHeight() - Constant.pickerWH / 2;
                                }
                                if (x < Constant.pickerWH / 2 || y < Constant.pickerWH / 2
                                        || x > mImg2.getWidth() - Constant.pickerWH / 2 || y > mImg2.getHeight() - Constant.pickerWH / 2) {
                                    return true;
                                }
                                int l = x - Constant.pickerWH / 2;
                                int t = y - Constant.pickerWH / 2;
                                int r = x + Constant.pickerWH / 2;
                                int b = y + Constant.pickerWH / 2;
                                mIvPicker2.layout(l, t, r, b); //设置位置
                                // Unlike the first strip this uses the raw touch x and the screen
                                // size: the 20 dp margin is taken off x, and the divisor is the
                                // screen width less both margins and one marker. At density 3 on a
                                // 1080-px screen with pickerWH 40 that is 1080 - 120 - 40 = 920,
                                // so x 520 gives 460 / 920 * 100 = 50.
                                int mValue = (int) (Double.valueOf(Math.max(event.getX() - dipToPx(20 ), 0)) //需要水平滑块的中心在左右
                             / (ScreenUtils.getScreenWidth(mContext) - dipToPx(20 * 2) - Constant.pickerWH) * 100); //百分比
                            if (mValue < 0) {
                                mValue = 0;
                            } else if (mValue > 100) {
                                mValue = 100;
                            }
                            // The seek bar is not moved, but later mix sends use this brightness.
                            mProgress=mValue;
                            setBrightness();
                        }
                    }
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener.
            return true;
        }
    };
    //刷新频繁亮度
    private void setBrightness() {
        // Brightness never goes below 1; the level sent is that percent scaled to 0..255 by getV,
        // so 50 sends 127. Only the brightness command is sent, not the mix.
        int brightness = mProgress < 1 ? 1 : mProgress;
        mLight.setProgress(brightness);
        mTextView.setText(brightness + "%");
        CmdTask.getInstance().setBrightness(mLight, getV(mLight.getProgress(), 0 ));
    }

    //刷新频繁色温（色温无法区分亮度）
    void setStaticColor_1_5() {
        // Writes brightness, both channel levels and the RGB brightness onto the light and updates
        // the label even with no controller; only the send needs mController.
        int brightness = mProgress < 1 ? 1 : mProgress;
        mLight.setProgress(brightness);
        mTextView.setText(brightness + "%");
        mLight.setWw(ww);
        mLight.setNw(nw);
        mLight.setProgressRGB(brightness);
        if (mController != null) {
            CmdTask.getInstance().setStaticColor_1_5(mController, mLight);
        }
    }
    /**
     * Maps a 0..100 percent linearly onto c..255 with integer division: with c 0, 100 gives 255,
     * 50 gives 127 and 1 gives 2.
     */
    private int getV(int v, int c) {
        int endV = 255;
        return (v * (endV - c) / 100) + c;
    }

    /**
     * Send mode for colour temperature: 0 until decided, 1 sends only setColorTemperature, 2 sends
     * setStaticColor_1_5_nw instead. Only the runnable moves it off 0.
     */
    int mIsNw=0;
    /**
     * The no-argument constructor binds it to the looper of the thread that creates the fragment.
     */
    private Handler handler=new Handler();
    private Runnable runnable=new Runnable() {
        // If the global mIsSendingNw flag is set when the check runs, the current nw is re-sent by
        // setStaticColor_1_5_nw and mode 2 is chosen; otherwise mode 1.
        @Override
        public void run() {
            // Runs 500 ms after the last send made in mode 0 and fixes the send mode for the rest
            // of this fragment's life.
            if(ApplicationUtil.mIsSendingNw){
                Log.e(TAG,"色温k:已补发:");
                CmdTask.getInstance().setStaticColor_1_5_nw(mController, mLight);
                mIsNw=2;
            }else {
                mIsNw=1;
                Log.e(TAG,"色温k:不需要补发:");
            }
        }
    };
    //频繁发送色温
    private void setColorTemperature() {
        // Sends the light's current nw by the mode held in mIsNw; called on each down and move on
        // the first strip.
        Log.e(TAG,"ColorTemperature:nw:"+mLight.getNw());
        switch (mIsNw){
            case 0:
                Log.e(TAG,"色温k:查询发送:");
                // A scheduled check is made only when a send reports success, so a failed first
                // send leaves the mode at 0 and it is tried again on the next move. A check still
                // waiting is put off to 500 ms after the latest send, so only one runs.
                if (CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw())) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 500);
                }
                break;
            // Plain route; its result is ignored, so a failed send is not retried.
            case 1:
                Log.e(TAG,"色温k:正常发送:");
                CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw());
                break;
            // Other route: sends through setStaticColor_1_5_nw with the controller instead of
            // setColorTemperature.
            case 2:
                Log.e(TAG,"色温k:正常补发:");
                CmdTask.getInstance().setStaticColor_1_5_nw(mController,mLight);
                break;
        }
    }
    /**
     * Needs mContext, so only usable after onCreateView; fractions of a pixel are dropped.
     */
    private  int dipToPx(int dip){
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
    @Override
    public void update() {

    }
}
