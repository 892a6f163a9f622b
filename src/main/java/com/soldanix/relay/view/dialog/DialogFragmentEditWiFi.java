/*
 * Shows a titleless dialog for editing a Wi-Fi SSID and password, with two buttons. A caller
 * stores a listener and a starting SSID through show. onCreateView then inflates the layout, and
 * init wires both buttons and fills the SSID field. The left button passes the fragment and the
 * current field text to the listener, and the right button passes only the fragment. Left-button
 * visibility and right-button text change through messages posted to the fragment's own Handler.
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
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * 编辑Wifi名称、Password
 */
public class DialogFragmentEditWiFi extends android.app.DialogFragment {

    private final String TAG = "DialogFragmentLeftRight";


    /**
     * Held from show until init can write it, since the EditText only exists after onCreateView.
     */
    private String mStrSSID;


    /**
     * Fragment handed to listener callbacks from inside the anonymous click listener; assigned
     * before init wires the buttons.
     */
    private DialogFragment mThis;
    private TextView mTvTitle;
    private Button mBtnLeft;
    private Button mBtnRight;
    private View mSSIDLL;
    private EditText mSSID;
    private EditText mPassword;
    private int mPosition;
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before inflating, because window features cannot be changed once content is
        // added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit_wifi, container);
        mThis = this;
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = 0;
        int screenHeight = 0;

        // In landscape the metrics are swapped, so the width comes from heightPixels; any
        // orientation other than landscape counts as portrait.
        if (!isScreenChange()) {
            //竖屏 屏幕竖着的时候 屏幕的高宽
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            //横屏 屏幕横着的时候 屏幕的宽高
            screenWidth = getResources().getDisplayMetrics().heightPixels;
            screenHeight = getResources().getDisplayMetrics().widthPixels;
        }

        // Division runs first: 1080 / 10 * 8 = 864 pixels, and 1085 also gives 864 because 108.5
        // truncates to 108.
        int dialogX = screenWidth / 10 * 8;
        // Height wraps the content, so screenHeight plays no part in sizing here.
        int dialogY = ViewGroup.LayoutParams.WRAP_CONTENT;


        getDialog().getWindow().setLayout(dialogX, dialogY);
        // A transparent window background lets only the inflated layout's drawing show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightListener != null) {
                        // Text is read at click time, so later edits are what the listener gets;
                        // nothing here dismisses the dialog, the listener receives the fragment
                        // for that.
                        String ssid = mSSID.getText().toString();
                        String password = mPassword.getText().toString();
                        mDialogFragmentLeftRightListener.onClickLeft(mThis,ssid,password);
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

        mSSIDLL = view.findViewById(R.id.dialog_edit_wifi_ssid_ll);
        mSSID = (EditText) view.findViewById(R.id.dialog_edit_wifi_ssid);
        mPassword = (EditText) view.findViewById(R.id.dialog_edit_wifi_password);

        setSSID(mStrSSID);
    }

    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener, String ssid) {
        mDialogFragmentLeftRightListener = listener;
        mStrSSID = ssid;
        show(manager, tag);
    }


    public void setLeftVisibility(boolean isShow) {
        // Code 1 makes the left button VISIBLE and code 0 makes it GONE; the change happens when
        // the handler processes the message, not during this call.
        if (isShow) handler.sendEmptyMessage(1);
        else handler.sendEmptyMessage(0);
    }


    public void setRightText(String content) {
        // A null label posts nothing; otherwise the text travels in message.obj under code 2.
        if (content != null) {
            Message message = Message.obtain();
            message.obj = content;
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    private void setSSID(String text) {
        // Does nothing before init assigns mSSID, or when no SSID was given.
        if (mSSID != null && text != null) {
            mSSID.setText(text);
            // Places the cursor after the last character.
            mSSID.setSelection(text.length());
        }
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
     * Built without a Looper argument, so it runs on the looper of the thread that constructed the
     * fragment; unknown codes are ignored.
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
        /**
         * name carries the SSID field text.
         */
        public void onClickLeft(DialogFragment fragment,String name,String password);

        public void onClickRight(DialogFragment fragment);
    }

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        mDialogFragmentLeftRightListener = listener;
    }
}
