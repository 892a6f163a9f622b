/*
 * Shows a one-button dialog with a title and reports the button tap to a caller-supplied listener.
 * The caller uses show(manager, tag, listener, title), which stores the listener and title before
 * the framework builds the view, so init can apply the title when onCreateView runs. onResume then
 * sizes the window from the display metrics. Left-button visibility changes go through a Handler,
 * so they take effect when that message is processed, not during the call.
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

import java.util.Locale;

public class DialogFragmentOK extends DialogFragment {
    private final String TAG = "DialogFragmentOK";
    private Button mBtnLeft;
    private TextView mTvTitle;

    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    /**
     * Set in onCreateView so the anonymous click listener can hand the fragment itself to the
     * callback.
     */
    private DialogFragment mThis;
    private String mStrTitle;

    private int mPosition;

    /**
     * Callback for the single button; onClickLeft receives this dialog instance.
     */
    public interface DialogFragmentLeftRightListener {
        void onClickLeft(DialogFragment dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned so the window has no title bar; the title text
        // lives in the layout's own TextView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_ok, container);
        mThis = this;

        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width;
        int height = 0;

        // In landscape the display's width and height are swapped here, so a 1080x1920 panel gives
        // width 1080 and height 1920 in either orientation.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }


        // Extra height in pixels, added only when the default locale's language code is "pt".
        int addPix = 0;
        if ("pt".equals(Locale.getDefault().getLanguage())) {
            addPix += 100;
        }

        // Integer division truncates before multiplying: width 1080 and height 1920 give a window
        // 864 wide and 1920/22*5 = 87*5 = 435 high, or 535 with the "pt" addition.
        getDialog().getWindow().setLayout(width / 10 * 8, (height / 22 * 5) + addPix);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View v) {
        mBtnLeft = (Button) v.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mTvTitle = (TextView) v.findViewById(R.id.dialog_left_right_title);

        // mStrTitle was stored by show before the view existed; setTitle ignores a null title,
        // leaving the layout's inflated text.
        setTitle(mStrTitle);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the left button is wired to this listener in init; with no listener set, a tap
            // does nothing.
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickLeft(mThis);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listener and title must be stored before show(manager, tag), because onCreateView runs
     * afterwards and reads mStrTitle in init.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener, String strTitle) {
        this.mDialogFragmentLeftRightListener = listener;
        this.mStrTitle = strTitle;

        show(manager, tag);
    }

    public void setCancelableEnable(boolean flag){
        setCancelable(flag);
    }

    /**
     * Posts 1 (visible) or 0 (GONE) to the handler; the button changes only when the handler's
     * thread processes the message, after this call returns.
     */
    public void setLeftVisibility(boolean isShow) {
        if (isShow) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    public void setRightText(String strText) {
        if (strText == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.obj = strText;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void setTitle(String strTitle) {
        if (mTvTitle==null||strTitle==null){
            return;
        }
        mTvTitle.setText(strTitle);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; what 0 hides the left button and what 1 shows it.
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
     * Returns true only for ORIENTATION_LANDSCAPE; portrait and any other orientation value give
     * false.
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
