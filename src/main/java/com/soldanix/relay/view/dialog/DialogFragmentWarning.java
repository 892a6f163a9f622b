/*
 * Shows a titled two-button dialog and reports which button was tapped to a caller-supplied
 * listener. show(manager, tag, listener, title) stores both before calling show(manager, tag), so
 * init can wire both buttons and set the title once the framework calls onCreateView. Later
 * changes to the button labels and to left-button visibility are posted to a Handler and applied
 * when it processes them. onResume fixes the window to 8/10 of the portrait width and 5/22 of the
 * portrait height.
 */
package com.soldanix.relay.view.dialog;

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

public class DialogFragmentWarning extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;

    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    /**
     * Set in onCreateView so the click listener can pass this fragment to the callbacks.
     */
    private DialogFragment mThis;
    private String mStrTitle;

    private int mPosition;

    /**
     * Each button has its own callback, and both receive this dialog instance.
     */
    public interface DialogFragmentLeftRightListener {
        void onClickLeft(DialogFragment dialog);

        void onClickRight(DialogFragment dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_warning, container);
        mThis = this;

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width;
        int height = 0;

        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        // Unlike the password and RGB dialogs, the height is fixed: 1080x1920 gives 864 by
        // 1920/22*5 = 435 pixels in either orientation, whatever the content needs.
        getDialog().getWindow().setLayout(width / 10 * 8, height / 22 * 5);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View v) {
        mBtnLeft = (Button) v.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) v.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);
        mTvTitle = (TextView) v.findViewById(R.id.dialog_left_right_title);

        // mStrTitle was stored by show before view creation; a null title keeps the layout's
        // inflated text.
        setTitle(mStrTitle);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id has its own callback; with no listener set, taps are ignored.
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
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

    /**
     * Listener and title must be stored before show(manager, tag), because init reads mStrTitle
     * when onCreateView runs afterwards.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener, String strTitle) {
        this.mDialogFragmentLeftRightListener = listener;
        this.mStrTitle = strTitle;

        show(manager, tag);
    }

    /**
     * Posts 1 to show or 0 to hide the left button; the change happens when the handler's thread
     * processes the message.
     */
    public void setLeftVisibility(boolean isShow) {
        if (isShow) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * what 2 targets the right button and what 3 the left; both pass the text in msg.obj, and a
     * null text posts nothing.
     */
    public void setRightText(String strText) {
        if (strText == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.obj = strText;
        msg.what = 2;
        handler.sendMessage(msg);
    }
    public void setLeftText(String strText) {
        if (strText == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.obj = strText;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    private void setTitle(String strTitle) {
        if (mTvTitle==null||strTitle==null){
            return;
        }
        mTvTitle.setText(strTitle);
    }

    /**
     * Bound to the Looper of the thread that creates the fragment; 0 and 1 set left-button
     * visibility, 2 and 3 set the right and left labels from msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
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
                case 3:
                    mBtnLeft.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Returns true only for ORIENTATION_LANDSCAPE; portrait and undefined orientations give false.
     */
    public boolean isScreenChange() {
        Configuration configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;
        // 横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    public void setPosition(int index) {
        this.mPosition = index;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        this.mDialogFragmentLeftRightListener = listener;
    }
}
