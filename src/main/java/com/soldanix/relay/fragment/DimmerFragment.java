/*
 * Shows one dimmable light's brightness control and sends changes to its controller through
 * CmdTask. onCreateView finds the Light by the enum name in the arguments, shows its name and
 * power state, and pushes its stored brightness through setProgress. Touches on the image strip
 * move a marker and pass a percent to setProgress. That method clamps it, updates the label and
 * the light, and sends a 0..255 level only when it differs from the last one sent; a repeat arms a
 * 100 ms handler message that clears that memory. Lifting the finger saves lights.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * description 调光
 */

public class DimmerFragment extends BaseFragment {
    private static final String TAG = "DimmerFragment";
    private Context mContext;
    private ImageView mImg;
    private ImageView mIvPicker;
    private TextView mTextView;
    private TitleView mTitleView;
    private Bitmap mBitmap;
    private SkyDanceController mController;
    private Light mLight;
    private View mTranslucentView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = container.getContext();
        // valueOf throws unless the argument string names a LightEnum constant; a null light
        // leaves mController null, so setProgress sends nothing.
        mLight = ((HomeActivity) getActivity()).getLight(LightEnum.valueOf(getArguments().getString(Constant.actToFraKey)));
        if (mLight != null) {
            mController = mLight.getController();
        }
        View view = inflater.inflate(R.layout.fragment_dimmer, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        initView(view);
        return view;
    }

    @Override
    public void updateOn() {
        setOn();
    }

    private void updateUI() {
    }

    private void initView(View view) {
        mTranslucentView = view.findViewById(R.id.fragment_dimmer_translucent);
        mTitleView = (TitleView) view.findViewById(R.id.fragment_dimmer_titleview);
        if (mLight != null && mLight.getName() != null) {
            mTitleView.setTitle(mLight.getName());
        }
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mTitleView.setOnRightImageClickListener(onRightImageClickListener);
        mIvPicker = (ImageView) view.findViewById(R.id.fragment_dimmer_picker);
        mImg = (ImageView) view.findViewById(R.id.fragment_dimmer_img);
        mTextView = (TextView) view.findViewById(R.id.fragment_dimmer_text);
        mImg.setOnTouchListener(onTouchListener);
        // Needs a BitmapDrawable on the strip, or the cast throws.
        mBitmap = ((BitmapDrawable) mImg.getDrawable()).getBitmap();
        // With a light, the stored brightness is shown and sent at once; without one, setOn is
        // never called and the overlay keeps whatever visibility the layout gives it.
        if (mLight != null) {
            setProgress(mLight.getProgress());
            setOn();
        }
    }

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
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (v.getId()) {
                case R.id.fragment_dimmer_img:
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            ApplicationUtil.saveLight();
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIvPicker.setVisibility(View.VISIBLE);
                            int y = (int) event.getY();
                            int x = (int) event.getX();
                            // Clamped so the marker stays inside the strip; with pickerWH 40 and a
                            // 480-px strip, x stays in 20..460.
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
                            // Met only when the strip is smaller than the marker; the touch is
                            // then consumed without change.
                            if (x < Constant.pickerWH / 2 || y < Constant.pickerWH / 2
                                    || x > mImg.getWidth() - Constant.pickerWH / 2 || y > mImg.getHeight() - Constant.pickerWH / 2) {
                                return true;
                            }
                            int l = x - Constant.pickerWH / 2;
                            int t = y - Constant.pickerWH / 2;
                            int r = x + Constant.pickerWH / 2;
                            int b = y + Constant.pickerWH / 2;
                            mIvPicker.layout(l, t, r, b); //设置位置
                            // 100/(全屏距离-父控件的左右间距-滑块距离)
                            int mValue = l * 100 / (ScreenUtils.getScreenWidth(mContext) - dipToPx(20) * 2 - Constant.pickerWH);
                            // The percent above uses the clamped left edge and the screen, not the
                            // strip width: at density 3 on a 1080-px screen with pickerWH 40 the
                            // divisor is 1080 - 120 - 40 = 920, so l 460 gives 50. Anything past
                            // 100 is cut in setProgress.
                            setProgress(mValue);
                            break;
                    }
            }
            // Returning true keeps the move and up events coming.
            return true;
        }
    };

    /**
     * Back button: acts only while the global ApplicationUtil.mIsOn flag is on, and needs mContext
     * to be the HomeActivity.
     */
    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            if (ApplicationUtil.mIsOn) {
                ((HomeActivity) mContext).updateTab();
            }
        }
    };
    private TitleView.OnRightImageClickListener onRightImageClickListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View v) {
            // Flips the light's state, sends the new one, then refreshes the button and overlay.
            if (mLight != null) {
                mLight.setOn(!mLight.isOn());
                CmdTask.getInstance().setSingleSwitchStatus(mLight.getController(), mLight.isOn());
                setOn();
            }
        }
    };
    /**
     * Whole pixels from dp using mContext, so only after onCreateView.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Clamps to 1..100, so -5 becomes 1 and 120 becomes 100; label and light are updated even with
     * no controller.
     */
    private void setProgress(int mProgress) {
        mProgress = mProgress < 1 ? 1 : (mProgress > 100 ? 100 : mProgress);
        if (mTextView != null) {
            mTextView.setText(mProgress + "%");
        }
        if (mLight != null) {
            mLight.setProgress(mProgress);
        }
        // Scaled level: 100 gives 255, 50 gives 127, 1 gives 2.
        int v = getV(mProgress, 0);
        if (mController != null) {
            // The same level as last time is not resent; instead the pending message is dropped
            // and re-armed, so 100 ms after the last repeat the memory is cleared and the next
            // identical level goes out.
            if (lastGray != v) {
                lastGray = v;
                Log.e(TAG, "gray:" + v);
                CmdTask.getInstance().setBrightness(mLight, v);
            } else {
                //发送补发提醒
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Linear map of 0..100 onto c..255 with integer division.
     */
    private int getV(int v, int c) {
        int endV = 255;
        return (v * (endV - c) / 100) + c;
    }

    /**
     * Last level sent. 101 is never produced by getV for 1..100 (39 gives 99, 40 gives 102), so
     * the first setProgress always sends.
     */
    int lastGray = 101;
    // resets lastGray to a value no brightness can reach, so the next identical value is sent again
    private Handler handler = new Handler() {
        // Runs on the creating thread's looper; the message's what is not checked.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lastGray=255+1;
        }
    };
    @Override
    public void update() {

    }
}
