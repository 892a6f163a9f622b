/*
 * Collects a password for an SSID supplied by the caller in a two-button dialog and hands the
 * result to a caller-supplied listener. show(manager, tag, listener, ssid) stores the listener and
 * SSID first; when the framework then calls onCreateView, init finds both buttons and both text
 * fields and pre-fills the SSID field. The left button reports the stored SSID together with the
 * password typed at that moment, while the right button reports only the dialog. onResume sets the
 * window to 80 percent of the portrait width and lets the height follow the content.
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
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentPassword extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    private Button mBtnLeft;
    private Button mBtnRight;
    private EditText mSSID;
    private EditText mPassword;

    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    /**
     * Set in onCreateView so the click listener can pass this fragment to the callbacks.
     */
    private DialogFragment mThis;
    private TextView mTvTitle;

    private int mPosition;
    private String mStrSSID;

    /**
     * onClickLeft carries the SSID and the password text; onClickRight carries only the dialog.
     */
    public interface DialogFragmentLeftRightListener {
        void onClickLeft(DialogFragment dialog,String ssid,String pwd);

        void onClickRight(DialogFragment dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_password, container);
        mThis = this;

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width;
        int height = 0;

        // Landscape swaps the two display dimensions, so width is the portrait width in both
        // orientations: 1080x1920 gives 1080/10*8 = 864 pixels.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        // Height is WRAP_CONTENT, so the window follows the layout instead of a fixed fraction of
        // the screen.
        getDialog().getWindow().setLayout(width / 10 * 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View v) {
        mBtnLeft = (Button) v.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) v.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);

        mSSID = (EditText) v.findViewById(R.id.dialog_edit_wifi_ssid);
        mPassword = (EditText) v.findViewById(R.id.dialog_edit_wifi_password);
        // mStrSSID was stored by show before the view was created; a null SSID leaves the field as
        // inflated.
        setSSID(mStrSSID);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightListener != null) {
                        // The password is read at tap time, but the SSID passed on is mStrSSID
                        // from show, not the current contents of the SSID field, so edits to that
                        // field do not reach the listener.
                        String pwd = mPassword.getText().toString();
                        mDialogFragmentLeftRightListener.onClickLeft(mThis,mStrSSID,pwd);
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
     * Fields must be set before show(manager, tag) because onCreateView, which reads mStrSSID,
     * runs after it.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener, String ssid) {
        this.mDialogFragmentLeftRightListener = listener;
        this.mStrSSID = ssid;

        show(manager, tag);
    }

    public void setLeftVisibility(boolean isShow) {
        if (isShow) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts what 2 carrying the text; the handler applies it to the right button later on its own
     * thread, and a null text posts nothing.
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

    private void setSSID(String strText) {
        if (mSSID==null || strText == null){
            return;
        }
        mSSID.setText(strText);
    }

    /**
     * Bound to the Looper of the thread that creates the fragment; codes 0 and 1 switch the left
     * button between GONE and VISIBLE, and 2 replaces the right button's label with msg.obj.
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
     * True only for ORIENTATION_LANDSCAPE; any other value, including an undefined orientation,
     * gives false.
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
