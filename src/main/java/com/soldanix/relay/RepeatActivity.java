/*
 * Shows the boolean day array passed under DAYS in a RepeatRecyclerView and, on back, returns that
 * same array under DAYS with EditTimerActivity's result code.
 */
package com.soldanix.relay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.RepeatRecyclerView;
import com.soldanix.wifirelay.R;

public class RepeatActivity extends BaseActivity {
    /**
     * Key both for the array this screen receives and for the one it returns.
     */
    public static String DAYS = "BaseActivity_days";

    private Intent mIntent;

    private RepeatRecyclerView mView;
    private boolean[] mDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        UtilStatusView.setColor(this,getResources().getColor(R.color.status_color));
        mIntent = getIntent();
        TitleView titleView = (TitleView) findViewById(R.id.repeat_titleview);
        titleView.setOnLeftImageClickListener(backClickListener);
        mView = (RepeatRecyclerView) findViewById(R.id.repeat_recycler);
        // getBooleanArrayExtra gives null when the extra is missing, and that null is passed to
        // the view and returned as is.
        mDays = mIntent.getBooleanArrayExtra(DAYS);
        mView.setData(mDays);
    }

    private TitleView.OnLeftImageClickListener backClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            onBackPressed();
        }
    };
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(DAYS,mDays);
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(EditTimerActivity.ACTIVITY_CODE_EDITTIMERACTIVITY,intent);
        super.onBackPressed();
    }
}
