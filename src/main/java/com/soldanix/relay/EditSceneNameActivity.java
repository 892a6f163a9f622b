/*
 * Shows the shared ApplicationUtil.mLightScenes list in a recycler view for renaming scenes, and
 * keeps the soft keyboard hidden. The keyboard is hidden 100 ms after the list's first layout, and
 * again each time the background container is tapped. Before that second hide, focus moves to the
 * title view so no text field keeps it. The back image only finishes the activity, and this class
 * itself stores nothing.
 */
package com.soldanix.relay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.EditSceneNameRecyclerView;
import com.soldanix.wifirelay.R;

public class EditSceneNameActivity extends BaseActivity{
    private EditSceneNameRecyclerView mView;

    private View mLL;
    private TitleView mTitleView;
    View.OnClickListener llOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Making the title view focusable in touch mode lets requestFocus take focus away from
            // any text field in the list before the keyboard is hidden.
            mTitleView.setFocusable(true);
            mTitleView.setFocusableInTouchMode(true);
            mTitleView.requestFocus();
            hideInputKeyBoardHandler.sendEmptyMessageDelayed(0,100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene_name);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        mLL = findViewById(R.id.edit_scene_name_ll);
        mLL.setOnClickListener(llOnClickListener);
        mTitleView = (TitleView) findViewById(R.id.edit_scene_name_titleview);
        mTitleView.setOnLeftImageClickListener(backListener);
        mView = (EditSceneNameRecyclerView) findViewById(R.id.edit_scene_name_recycler);
        // The scenes come from the application-wide list in ApplicationUtil, not from the intent.
        mView.setData(ApplicationUtil.mLightScenes);
        mView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removed on its first call, so only the initial layout schedules the hide.
            mView.removeOnLayoutChangeListener(this);
            hideInputKeyBoardHandler.sendEmptyMessageDelayed(0,100);
        }
    };

    private TitleView.OnLeftImageClickListener backListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            finish();
        }
    };

    private void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
        }
    }
    /**
     * Any message, whatever its what value, hides the keyboard, and both senders post a 100 ms
     * delayed message.
     */
    Handler hideInputKeyBoardHandler = new Handler(){//延时隐藏软键盘
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideInputKeyBoard();
        }
    };
}
