/*
 * Shows a titleless confirmation dialog with a title and two buttons, sized from the display
 * metrics on every resume. show stores a listener and title before the fragment is added.
 * onCreateView inflates the layout, and init wires both buttons to one click listener and writes
 * the title. Each button reports only the fragment to the listener. Left-button visibility and
 * right-button text are changed by posting messages to a Handler held by the fragment.
 */
package com.soldanix.relay.view.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * 双按钮对话框
 */
public class DialogFragmentLeftRight extends android.app.DialogFragment {

    private final String TAG = "DialogFragmentLeftRight";


    /**
     * Kept until init runs, since the title view does not exist when show is called.
     */
    private String mStrTitle;


    /**
     * Reference passed to listener callbacks from inside the anonymous click listener.
     */
    private DialogFragment mThis;
    private TextView mTvTitle;
    private Button mBtnLeft;
    private Button mBtnRight;

    private int mPosition;
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be requested before the layout is inflated into the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_left_right, container);
        mThis = this;
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = 0;
        int screenHeight = 0;

        // Landscape swaps the metrics so the size is computed from the portrait-oriented
        // dimensions.
        if (!isScreenChange()) {
            //竖屏 屏幕竖着的时候 屏幕的高宽
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            //横屏 屏幕横着的时候 屏幕的宽高
            screenWidth = getResources().getDisplayMetrics().heightPixels;
            screenHeight = getResources().getDisplayMetrics().widthPixels;
        }

        // Dividing before multiplying truncates: a 1080 width gives 864, and a 1920 height gives
        // 1920 / 22 = 87, times 5 = 435.
        int dialogX = screenWidth / 10 * 8;
        int dialogY = screenHeight / 22 * 5;


        getDialog().getWindow().setLayout(dialogX, dialogY);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    // Clicks with no listener set are ignored; the dialog stays open unless the
                    // listener dismisses it.
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickLeft(mThis);
                    }
                    break;
                case R.id.dialog_left_right_right:
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickRight(mThis);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void init(View view) {
        mBtnLeft = (Button) view.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) view.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);

        mTvTitle = (TextView) view.findViewById(R.id.dialog_left_right_title);

        // No effect when no title was supplied, leaving the layout's own text.
        setTitle(mStrTitle);
    }

    /**
     * The listener and title are stored before show so that init, running later in onCreateView,
     * can use them.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener, String title) {
        mDialogFragmentLeftRightListener = listener;
        mStrTitle = title;
        show(manager, tag);
    }


    public void setLeftVisibility(boolean isShow) {
        // Code 1 shows the left button and code 0 sets it GONE, applied when the handler processes
        // the message.
        if (isShow) handler.sendEmptyMessage(1);
        else handler.sendEmptyMessage(0);
    }


    public void setRightText(String content) {
        // Null text is ignored and posts no message.
        if (content != null) {
            Message message = Message.obtain();
            message.obj = content;
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    private void setTitle(String text) {
        if (mTvTitle != null && text != null) mTvTitle.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 判断屏幕是否为横屏
     *
     * @return true，表示横屏，反之，false
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Returns true only for landscape; portrait and any other orientation value give false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }

    /**
     * handleMessage uses mBtnLeft and mBtnRight, which init assigns; codes other than 0, 1 and 2
     * do nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mBtnLeft.setVisibility(View.GONE);
                    break;
                case 1:
                    mBtnLeft.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBtnRight.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }




    public interface DialogFragmentLeftRightListener {
        public void onClickLeft(DialogFragment fragment);

        public void onClickRight(DialogFragment fragment);
    }

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        mDialogFragmentLeftRightListener = listener;
    }
}
