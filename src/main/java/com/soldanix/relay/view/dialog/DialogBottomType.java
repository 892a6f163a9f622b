/*
 * Shows a dialog at the top of the screen for choosing an LED type from six buttons, plus OK,
 * match and cancel buttons, and passes user actions to a DialogClickListener as int codes. Types
 * are 1 to 6, OK is 7, match 8, cancel 9 and the back key 0. Picking a type highlights it,
 * remembers the earlier choice and shows a warning fragment, whose right button rolls back to that
 * earlier choice. mCheckIndex holds the current type, set through setCheckIndex and read with
 * getCheckIndex. The context must be an Activity, because the warning needs its fragment manager.
 */
package com.soldanix.relay.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldanix.wifirelay.R;

public class DialogBottomType extends Dialog implements View.OnClickListener {
    private static final String TAG = "DialogBottomType";
    private View mDimmer, mRGB, mCCT, mRGBW, mOnOff, mRGBCCT, mMatch, mOK, mBtnCancel;
    private Dialog dialog;
    private Context mContext;
    private DialogClickListener mDialogClickListener;
    /**
     * Current type, 1 to 6 when set through a button; values outside that range are stored but
     * highlight nothing.
     */
    private int mCheckIndex;
    /**
     * Type in force before the last type button press, restored if the warning's right button is
     * chosen.
     */
    private int mCheckIndexPre;
    private int mPos;

    View.OnLayoutChangeListener okList = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
        }
    };


    private DialogFragmentWarning.DialogFragmentLeftRightListener dialogFragmentWarningListener = new DialogFragmentWarning.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment fragment) {
            fragment.dismiss();
        }

        @Override
        public void onClickRight(DialogFragment fragment) {
            // Rolls back the selection made in onClick and repaints so the highlight matches the
            // restored type.
            mCheckIndex = mCheckIndexPre;
            reSetBG(mCheckIndex);
            fragment.dismiss();
        }
    };

    public DialogBottomType(Context context, DialogClickListener listener) {
        this(context, R.style.quick_option_dialog);
        mContext = context;
        mDialogClickListener = listener;
    }

    private DialogBottomType(Context context, int theme) {
        super(context, theme);
        mContext = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom_type, null);
        initView(view);
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 拦截触摸事件，点击空白处不关闭dialog
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });
        super.setContentView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = this;
        if (dialog.getWindow() != null) {
            //顶部显示
            dialog.getWindow().setGravity(Gravity.TOP);
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Sizes are in pixels from the default display; for example, a 1080 by 1920 screen gives a
        // width of 1080 and a height of 1854.
        lp.height = (dm.heightPixels - 66);
        lp.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int i = -1;
        if (id == R.id.bottom_type_dimmer) {
            i = 1;
        } else if (id == R.id.bottom_type_rgb) {
            i = 2;
        } else if (id == R.id.bottom_type_cct) {
            i = 3;
        } else if (id == R.id.bottom_type_rgbw) {
            i = 4;
        } else if (id == R.id.bottom_type_on_of) {
            i = 5;
        } else if (id == R.id.bottom_type_rgb_cct) {
            i = 6;
        } else if (id == R.id.bottom_type_ok) {
            i = 7;
        } else if (id == R.id.bottom_type_match) {
            i = 8;
        } else if (id == R.id.bottom_type_cancel) {
            i = 9;
        }
        // OK (7), match (8) and cancel (9) go straight to the listener. reSetBG ignores values
        // above 6, so the highlight does not change.
        if (i >= 7) {
            reSetBG(i);
            // The dialog is not dismissed here for OK, match or cancel.
            if (mDialogClickListener != null) {
                mDialogClickListener.onClick(i);
            }
        } else if (i > 0) {
            // Saves the current type before it is overwritten, so dialogFragmentWarningListener
            // can restore it. An unrecognised view id leaves i at -1 and skips both branches.
            mCheckIndexPre = mCheckIndex;
            // The highlight changes at once while the warning is showing.
            mCheckIndex = i;
            //弹出对话框
            new DialogFragmentWarning().show(((Activity) mContext).getFragmentManager(), TAG, dialogFragmentWarningListener,
                    mContext.getResources().getString(R.string.choose_your_led_light_type_hint));
            // Repaints the buttons with the new type highlighted; the warning's left button keeps
            // it and the right one undoes it.
            reSetBG(i);
        }
    }

    private void reSetBG(int i) {
        // Clears all six type buttons to white and then paints only the chosen one blue, so
        // exactly one is highlighted; for example, setCheckIndex(3) leaves only the CCT button
        // blue. Any value outside 1 to 6 changes nothing.
        if (i >= 1 && i <= 6) {
            setViewColor(mDimmer, R.color.white);
            setViewColor(mRGB, R.color.white);
            setViewColor(mCCT, R.color.white);
            setViewColor(mRGBW, R.color.white);
            setViewColor(mOnOff, R.color.white);
            setViewColor(mRGBCCT, R.color.white);
            switch (i) {
                case 1:
                    setViewColor(mDimmer, R.color.blue_btn);
                    break;
                case 2:
                    setViewColor(mRGB, R.color.blue_btn);
                    break;
                case 3:
                    setViewColor(mCCT, R.color.blue_btn);
                    break;
                case 4:
                    setViewColor(mRGBW, R.color.blue_btn);
                    break;
                case 5:
                    setViewColor(mOnOff, R.color.blue_btn);
                    break;
                case 6:
                    setViewColor(mRGBCCT, R.color.blue_btn);
                    break;
            }
        }
    }

    private void setViewColor(View view, int res) {
        // Colour resources are loaded as drawables with no theme through
        // Resources.getDrawable(int, Theme), which needs API level 21 or later.
        view.setBackground(getContext().getResources().getDrawable(res, null));
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog, then the listener receives 0, the same code DialogBottom uses
        // for the back key.
        super.onBackPressed();
        if (mDialogClickListener != null) {
            mDialogClickListener.onClick(0);
        }
    }

    public void setCheckIndex(int index) {
        // Changes only the stored type and the highlight; the listener is not notified.
        mCheckIndex = index;
        reSetBG(mCheckIndex);
    }

    public int getCheckIndex() {
        return mCheckIndex;
    }

    /**
     * A value kept for the caller and not read anywhere in this class.
     */
    public void setPos(int pos) {
        mPos = pos;
    }

    public int getPos() {
        return mPos;
    }

    private void initView(View view) {
        mDimmer = view.findViewById(R.id.bottom_type_dimmer);
        mRGB = view.findViewById(R.id.bottom_type_rgb);
        mCCT = view.findViewById(R.id.bottom_type_cct);
        mRGBW = view.findViewById(R.id.bottom_type_rgbw);
        mOnOff = view.findViewById(R.id.bottom_type_on_of);
        mRGBCCT = view.findViewById(R.id.bottom_type_rgb_cct);
        mOK = view.findViewById(R.id.bottom_type_ok);
        mBtnCancel = view.findViewById(R.id.bottom_type_cancel);
        mMatch = view.findViewById(R.id.bottom_type_match);
        mDimmer.setOnClickListener(this);
        mRGB.setOnClickListener(this);
        mCCT.setOnClickListener(this);
        mRGBW.setOnClickListener(this);
        mOnOff.setOnClickListener(this);
        mRGBCCT.setOnClickListener(this);
        mOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mMatch.setOnClickListener(this);
    }


    public interface DialogClickListener {
        void onClick(int id);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        mDialogClickListener = listener;
    }
}
