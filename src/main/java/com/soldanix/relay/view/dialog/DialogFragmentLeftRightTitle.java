/*
 * Shows a titleless dialog with a title, scrollable content and two text-view buttons, sized from
 * the display metrics on every resume. show stores a listener, title and content, and the setters
 * store their values in fields as well as writing to any view that exists. init re-applies all
 * four stored values once the layout is inflated, so values given before display still appear.
 * Both buttons report the fragment to the listener.
 */
package com.soldanix.relay.view.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * 左右双按钮、有标题对话框
 *
 */
public class DialogFragmentLeftRightTitle extends android.app.DialogFragment {

    private final String TAG ="DialogFragmentLeftRight";


    /**
     * Values cached so that init can apply them after onCreateView creates the views.
     */
    private String mStrTitle;
    private String mStrLeft;
    private String mStrRight;
    private String mStrContent;

    private DialogFragment mThis;
    private TextView mTvTitle;
    private TextView mTvContent;

    private TextView mTvLeft;
    private TextView mTvRight;
    private int mPosition;

    private DialogFragmentLeftRightTitleListener mDialogFragmentLeftRightTitleListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before inflation, since window features are fixed once
        // content is set.
        View view = inflater.inflate(R.layout.dialog_left_right_title, container);
        mThis = this;
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = 0;
        int screenHeight = 0;

        // Landscape swaps widthPixels and heightPixels before the sizes are computed.
        if (!isScreenChange()) {
            //竖屏 屏幕竖着的时候 屏幕的高宽
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        } else {
            //横屏 屏幕横着的时候 屏幕的宽高
            screenWidth = getResources().getDisplayMetrics().heightPixels;
            screenHeight = getResources().getDisplayMetrics().widthPixels;
        }

        // Integer steps truncate: a 1080 width gives 108 * 7 = 756, and a 1920 height gives 1920 /
        // 22 = 87, so 87 * 10 = 870.
        int dialogX = screenWidth / 10 * 7;
        int dialogY = (screenHeight / 22) * 10;


        getDialog().getWindow().setLayout(dialogX, dialogY);
        // The transparent background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    // A listener must be set through show or the setter before either button is
                    // clicked, since it is called here without a null check.
                    mDialogFragmentLeftRightTitleListener.onClickLeft(mThis);
                    break;
                case R.id.dialog_left_right_right:
                    mDialogFragmentLeftRightTitleListener.onClickRight(mThis);
                    break;

                default:
                    break;
            }
        }
    };

    private void init(View view) {
        mTvLeft = (TextView) view.findViewById(R.id.dialog_left_right_left);
        mTvLeft.setOnClickListener(onClickListener);
        mTvRight = (TextView) view.findViewById(R.id.dialog_left_right_right);
        mTvRight.setOnClickListener(onClickListener);

        mTvTitle = (TextView) view.findViewById(R.id.dialog_left_right_title);
        mTvContent = (TextView) view.findViewById(R.id.dialog_left_right_content);
        // Lets the content text scroll within the fixed dialog height.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        setTitle(mStrTitle);
        setContent(mStrContent);
        // Null labels leave the layout's own button text in place.
        setLeftText(mStrLeft);
        setRightText(mStrRight);
    }

    /**
     * Storing the listener, title and content before show lets init pick them up in onCreateView.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightTitleListener listener, String title, String content) {
        mDialogFragmentLeftRightTitleListener = listener;
        mStrTitle = title;
        mStrContent = content;
        show(manager, tag);
    }


    public void setTitle(String title) {
        mStrTitle = title;
        // Updates the view directly on the calling thread, with no Handler; a null title is
        // stored, but leaves the view unchanged.
        if (mTvTitle != null && title != null) mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mStrContent = content;
        if (mTvContent != null && content != null) mTvContent.setText(content);
    }

    public void setLeftText(String content) {
        mStrLeft = content;
        if (mTvLeft != null && content != null) mTvLeft.setText(content);
    }

    public void setRightText(String content) {
        mStrRight = content;
        if (mTvRight != null && content != null) mTvRight.setText(content);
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
        // Only landscape returns true; every other orientation value returns false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        }
        return false;
    }


    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }



    public interface DialogFragmentLeftRightTitleListener {
        public void onClickLeft(DialogFragment fragment);
        public void onClickRight(DialogFragment fragment);
    }

    public void setDialogFragmentLeftRightTitleListener(DialogFragmentLeftRightTitleListener listener) {
        mDialogFragmentLeftRightTitleListener = listener;
    }
}
