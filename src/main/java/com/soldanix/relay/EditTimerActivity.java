/*
 * Edits or creates one timer of the selected controller: on and off times picked on four looping
 * hour and minute wheels, a scene from 0 to 8, and a set of repeat days. onCreate reads the timer
 * index and add flag from the intent, takes the existing timer from the controller's timerData or
 * builds a blank one, then fills the wheels, day labels and scene buttons from it. Save and delete
 * change the shared timerData list and send the whole list through CmdTask. The screen stays open
 * until an EventBus TimerMsg reports success, which calls finish(). Repeat days come back from
 * RepeatActivity through onActivityResult.
 */
package com.soldanix.relay;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.TimerMsg;
import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditTimerActivity extends BaseActivity {
    private final static String TAG = "EditTimerActivity";
    /**
     * Intent extra holding the timer's position in timerData; for an add it becomes the new
     * timer's count instead.
     */
    public static final String ACTIVITY_CODE_KEY_TIMER = "ACTIVITY_CODE_KEY_TIMER";
    /**
     * Intent extra that marks an add only when its int value is 1; any other value, or no extra,
     * opens an existing timer for editing.
     */
    public static final String ACTIVITY_CODE_KEY_ADD = "ACTIVITY_CODE_KEY_ADD";
    /**
     * Request code used for RepeatActivity; onActivityResult reads days only for this code.
     */
    public static int ACTIVITY_CODE_EDITTIMERACTIVITY = 1001;
    public static int ACTIVITY_CODE_SAVE = 1002;
    private TitleView mTitleView;
    private WheelView wheelViewOnH, wheelViewOnM, wheelViewOffH, wheelViewOffM;
    /**
     * For an edit this becomes the very object taken from timerData, so its setters change the
     * shared list entry even before save writes it back with set().
     */
    private TimerEntity mTimer = new TimerEntity();
    private View sceneF0, sceneF1, sceneF2, sceneF3, sceneF4, sceneF5, sceneF6, sceneF7, sceneF8;
    private ImageView mSceneImg0, mSceneImg1, mSceneImg2, mSceneImg3, mSceneImg4, mSceneImg5, mSceneImg6, mSceneImg7, mSceneImg8;
    private TextView sceneTv1, sceneTv2, sceneTv3, sceneTv4, sceneTv5, sceneTv6, sceneTv7, sceneTv8;
    /**
     * Selected scene 0 to 8. Scene 0 uses mSceneImg0 and has no text view; scenes 1 to 8 use
     * mSceneImg1 to 8 and sceneTv1 to 8. An add keeps the default 0.
     */
    private int mSceneIndex;
    private View rootView;
    private boolean mIsAdd = false;
    private View day1, day2, day3, day4, day5, day6, day7, never;
    /**
     * Seven repeat flags, index 0 being Sunday; replaced by the array RepeatActivity returns and
     * stored in mTimer only on save.
     */
    boolean[] mDays;
    private int mTimerIndex;
    private CustomProgressDialog mConnectingDialog;
    private SkyDanceController mController;
    /**
     * Set by the first success message, so any later success messages are ignored.
     */
    private boolean isOver = false;
    private Handler handler = new Handler();
    /**
     * True only after a delete is confirmed; save clears it so a success that answers a save never
     * removes a timer.
     */
    private boolean isDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timer);
        rootView = findViewById(R.id.edit_timer_root);
        // Kept hidden until the 500 ms delayed runnable below shows it, after the wheels have been
        // filled and positioned.
        rootView.setVisibility(View.INVISIBLE);

        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        mConnectingDialog = CustomProgressDialog.show(mContext, false, mContext.getResources().getString(R.string.connecting));
        // Registration lets onMessageEvent receive TimerMsg; onDestroy undoes it.
        EventBus.getDefault().register(mContext);
        Intent intent = getIntent();
        mTimerIndex = intent.getIntExtra(ACTIVITY_CODE_KEY_TIMER, 0);
        mIsAdd = intent.getIntExtra(ACTIVITY_CODE_KEY_ADD, 0) == 1;
        // mController is only assigned when the shared controller list has entries; the timer is
        // then read from that controller's timerData.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        if (!mIsAdd) {
            mTimer = mController.timerData.get(mTimerIndex);
            String event = mTimer.getEvent();
            if (event != null) {
                // The scene comes from the last character of the event text, e.g. "Scene5" gives
                // 5, matching the "Scene" plus index format written on save.
                mSceneIndex = Integer.valueOf(event.substring(event.length() - 1, event.length()));
            }
        } else {
            // A new timer starts at 00:00 for both times, switched off, with no repeat days, since
            // a new boolean array holds only false.
            mTimer = new TimerEntity();
            mTimer.setCount(mTimerIndex);
            mTimer.setStartHour(0);
            mTimer.setStartMinute(0);
            mTimer.setEndHour(0);
            mTimer.setEndMinute(0);
            boolean[] days = new boolean[7];
            for (int i = 0; i < 7; i++) {
                days[0] = false;
            }
            mTimer.setDays(days);
            mTimer.setOnOff(false);
            mTimer.setShouldMove2Next(true);
        }
        // mDays shares the timer's array, so the day labels show the timer's days until
        // RepeatActivity returns a new array.
        mDays = mTimer.getDays();
        mTitleView = (TitleView) findViewById(R.id.edit_timer_titleview);
        mTitleView.setOnLeftImageClickListener(backClickListener);
        mTitleView.setOnRightTextClickListener(saveClickListener);
        // initView must run before initDate and initSceneView, which use the scene views it looks
        // up.
        initView(this);
        initTurnView();
        // The wheels exist only after initTurnView, and each wheel's item index equals its value,
        // so an hour of 7 selects item 7, shown as "07".
        wheelViewOnH.setSelection(mTimer.getStartHour());
        wheelViewOnH.setVisibility(View.VISIBLE);
        wheelViewOnM.setSelection(mTimer.getStartMinute());
        wheelViewOnM.setVisibility(View.VISIBLE);
        wheelViewOffH.setSelection(mTimer.getEndHour());
        wheelViewOffH.setVisibility(View.VISIBLE);
        wheelViewOffM.setSelection(mTimer.getEndMinute());
        wheelViewOffM.setVisibility(View.VISIBLE);
        // Shows the root view half a second later, once the first selections have been applied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
            }
        }, 500);
        initDayView();
        initDate();
        isOver = false;
        // Cleared on every open; save and delete set it to true once a command is sent.
        ApplicationUtil.editTimerSave = false;
    }

    /**
     * A type 2 message with success set ends the screen. If a delete was requested, the timer is
     * first removed from the local list at mTimerIndex, so the list matches what was sent. A
     * success arrives for each timer sent; isOver makes the removal and finish() run only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimerMsg msg) {
        if (msg.getType() == TimerMsg.type_update_set) {
            if (msg.isSetSuccess()) {
                if (isDeleted && !isOver)
                    mController.timerData.remove(mTimerIndex);
                if (isOver)
                    return;
                isOver = true;

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same object registered in onCreate, so no events arrive after the screen
        // is gone.
        EventBus.getDefault().unregister(mContext);
        super.onDestroy();
    }

    /**
     * Resets every scene button to its normal image and white text, with names from
     * ApplicationUtil.mLightScenes positions 0 to 7 going to buttons 1 to 8, then lets
     * initSceneView highlight the chosen one. mLightScenes needs at least eight entries, or get()
     * throws.
     */
    private void initDate() {
        if (mTimer == null) {
            return;
        }
        // Button 0 has only an image and no name, so it is reset outside the loop.
        mSceneImg0.setBackground(getDrawable(R.mipmap.scnene_0_normal));
        for (int i = 0; i < 8; i++) {
            LightScene scene = ApplicationUtil.mLightScenes.get(i);
            switch (i) {
                case 0:
                    mSceneImg1.setBackground(getDrawable(R.mipmap.scnene_1_normal));
                    sceneTv1.setTextColor(getResources().getColor(R.color.white));
                    sceneTv1.setText(scene.getName());
                    break;
                case 1:
                    mSceneImg2.setBackground(getDrawable(R.mipmap.scnene_2_normal));
                    sceneTv2.setTextColor(getResources().getColor(R.color.white));
                    sceneTv2.setText(scene.getName());
                    break;
                case 2:
                    mSceneImg3.setBackground(getDrawable(R.mipmap.scnene_3_normal));
                    sceneTv3.setTextColor(getResources().getColor(R.color.white));
                    sceneTv3.setText(scene.getName());
                    break;
                case 3:
                    mSceneImg4.setBackground(getDrawable(R.mipmap.scnene_4_normal));
                    sceneTv4.setTextColor(getResources().getColor(R.color.white));
                    sceneTv4.setText(scene.getName());
                    break;
                case 4:
                    mSceneImg5.setBackground(getDrawable(R.mipmap.scnene_5_normal));
                    sceneTv5.setTextColor(getResources().getColor(R.color.white));
                    sceneTv5.setText(scene.getName());
                    break;
                case 5:
                    mSceneImg6.setBackground(getDrawable(R.mipmap.scnene_6_normal));
                    sceneTv6.setTextColor(getResources().getColor(R.color.white));
                    sceneTv6.setText(scene.getName());
                    break;
                case 6:
                    mSceneImg7.setBackground(getDrawable(R.mipmap.scnene_7_normal));
                    sceneTv7.setTextColor(getResources().getColor(R.color.white));
                    sceneTv7.setText(scene.getName());
                    break;
                case 7:
                    mSceneImg8.setBackground(getDrawable(R.mipmap.scnene_8_normal));
                    sceneTv8.setTextColor(getResources().getColor(R.color.white));
                    sceneTv8.setText(scene.getName());
                    break;
            }
        }
        initSceneView();
    }

    /**
     * Highlights only the selected button over the normal look set by initDate; e.g. index 3 sets
     * scnene_3_high and black text on sceneTv3. A value outside 0 to 8 highlights nothing.
     */
    private void initSceneView() {
        switch (mSceneIndex) {
            case 0:
                mSceneImg0.setBackground(getDrawable(R.mipmap.scnene_0_highlight));
                break;
            case 1:
                mSceneImg1.setBackground(getDrawable(R.mipmap.scnene_1_high));
                sceneTv1.setTextColor(getResources().getColor(R.color.black));

                break;
            case 2:
                mSceneImg2.setBackground(getDrawable(R.mipmap.scnene_2_high));
                sceneTv2.setTextColor(getResources().getColor(R.color.black));

                break;
            case 3:
                mSceneImg3.setBackground(getDrawable(R.mipmap.scnene_3_high));
                sceneTv3.setTextColor(getResources().getColor(R.color.black));

                break;
            case 4:
                mSceneImg4.setBackground(getDrawable(R.mipmap.scnene_4_high));
                sceneTv4.setTextColor(getResources().getColor(R.color.black));

                break;
            case 5:
                mSceneImg5.setBackground(getDrawable(R.mipmap.scnene_5_high));
                sceneTv5.setTextColor(getResources().getColor(R.color.black));

                break;
            case 6:
                mSceneImg6.setBackground(getDrawable(R.mipmap.scnene_6_high));
                sceneTv6.setTextColor(getResources().getColor(R.color.black));

                break;
            case 7:
                mSceneImg7.setBackground(getDrawable(R.mipmap.scnene_7_high));
                sceneTv7.setTextColor(getResources().getColor(R.color.black));

                break;
            case 8:
                mSceneImg8.setBackground(getDrawable(R.mipmap.scnene_8_high));
                sceneTv8.setTextColor(getResources().getColor(R.color.black));

                break;
        }
    }

    /**
     * Looks up the seven day labels and the "never" label, then shows them for the current mDays.
     */
    private void initDayView() {
        never = findViewById(R.id.recycler_timer_never);
        day1 = findViewById(R.id.recycler_timer_1);
        day2 = findViewById(R.id.recycler_timer_2);
        day3 = findViewById(R.id.recycler_timer_3);
        day4 = findViewById(R.id.recycler_timer_4);
        day5 = findViewById(R.id.recycler_timer_5);
        day6 = findViewById(R.id.recycler_timer_6);
        day7 = findViewById(R.id.recycler_timer_7);
        updateDaysView();
    }

    /**
     * Hides every day label and shows "never", then each true flag shows its label and hides
     * "never". E.g. flags {true, true, false, false, false, false, false} show day7 and day1. A
     * null or short array skips the missing indexes, so with no true flag "never" stays.
     */
    private void updateDaysView() {
        day1.setVisibility(View.GONE);
        day2.setVisibility(View.GONE);
        day3.setVisibility(View.GONE);
        day4.setVisibility(View.GONE);
        day5.setVisibility(View.GONE);
        day6.setVisibility(View.GONE);
        day7.setVisibility(View.GONE);
        never.setVisibility(View.VISIBLE);
        for (int i = 0; i < 7; i++) {
            if (mDays == null || i >= mDays.length)
                continue;
            if (mDays[i]) {
                never.setVisibility(View.GONE);
                // index 0 is Sunday, shown as the last day
                switch (i) {
                    case 0:
                        day7.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        day1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        day2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        day3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        day4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        day5.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        day6.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Builds one style from the first wheel and applies it to all six wheels. The "turn on" and
     * "turn off" wheels each hold one fixed label, while the hour and minute wheels hold two-digit
     * strings, which save parses back with Integer.valueOf.
     */
    private void initTurnView() {
        WheelView wheelview = (WheelView) findViewById(R.id.wheelview);
        WheelView.WheelViewStyle style = wheelview.getStyle();
        style.backgroundColor = ContextCompat.getColor(mContext, R.color.black);
        style.selectedBackgroundColor = ContextCompat.getColor(mContext, R.color.light_bg);
        style.holoBorderColor = ContextCompat.getColor(mContext, R.color.white_line);
        style.selectedTextColor = ContextCompat.getColor(mContext, R.color.wheel_text_select_bg);
        style.textColor = ContextCompat.getColor(mContext, R.color.wheel_text_bg);
        // Text size passed as a plain number to the wheel library's style.
        style.textSize = 14;
        wheelview.setStyle(style);
        wheelview.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelview.setSkin(WheelView.Skin.Holo);
        List turnon = new ArrayList();
        turnon.add(getResources().getString(R.string.turn_on));
        wheelview.setWheelData(turnon);

        wheelViewOnH = (WheelView) findViewById(R.id.wheelview_h);
        wheelViewOnH.setSkin(WheelView.Skin.Holo);
        wheelViewOnH.setWheelAdapter(new ArrayWheelAdapter(mContext));
        // Looping lets the hour wheel roll from 23 straight to 00; the other time wheels do the
        // same at their ends.
        wheelViewOnH.setLoop(true);
        wheelViewOnH.setStyle(style);
        List hours = new ArrayList();
        for (int i = 0; i < 24; i++) {
            // Zero-padded so items read "00" to "23" and position i holds the value i.
            hours.add(String.format("%02d", i));
        }
        wheelViewOnH.setWheelData(hours);
        wheelViewOnM = (WheelView) findViewById(R.id.wheelview_m);
        wheelViewOnM.setSkin(WheelView.Skin.Holo);
        wheelViewOnM.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelViewOnM.setLoop(true);
        wheelViewOnM.setStyle(style);
        List minutes = new ArrayList();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }
        wheelViewOnM.setWheelData(minutes);
        // off view
        WheelView wheelviewOff = (WheelView) findViewById(R.id.wheelview_off);
        wheelviewOff.setStyle(style);
        wheelviewOff.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelviewOff.setSkin(WheelView.Skin.Holo);
        List turnoff = new ArrayList();
        turnoff.add(getResources().getString(R.string.turn_off));
        wheelviewOff.setWheelData(turnoff);
        wheelViewOffH = (WheelView) findViewById(R.id.wheelview_off_h);
        wheelViewOffH.setSkin(WheelView.Skin.Holo);
        wheelViewOffH.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelViewOffH.setLoop(true);
        wheelViewOffH.setStyle(style);
        List offHours = new ArrayList();
        for (int i = 0; i < 24; i++) {
            offHours.add(String.format("%02d", i));
        }
        wheelViewOffH.setWheelData(offHours);
        wheelViewOffM = (WheelView) findViewById(R.id.wheelview_off_m);
        wheelViewOffM.setSkin(WheelView.Skin.Holo);
        wheelViewOffM.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelViewOffM.setLoop(true);
        wheelViewOffM.setStyle(style);
        List offMinutes = new ArrayList();
        for (int i = 0; i < 60; i++) {
            offMinutes.add(String.format("%02d", i));
        }
        wheelViewOffM.setWheelData(offMinutes);
    }

    private void initView(EditTimerActivity editTimerActivity) {
        sceneF0 = findViewById(R.id.scene_f_0);
        sceneF1 = findViewById(R.id.scene_f_1);
        sceneF2 = findViewById(R.id.scene_f_2);
        sceneF3 = findViewById(R.id.scene_f_3);
        sceneF4 = findViewById(R.id.scene_f_4);
        sceneF5 = findViewById(R.id.scene_f_5);
        sceneF6 = findViewById(R.id.scene_f_6);
        sceneF7 = findViewById(R.id.scene_f_7);
        sceneF8 = findViewById(R.id.scene_f_8);
        // The listener on scene 8 sizes buttons 1 to 8 once the layout has measured widths.
        sceneF8.addOnLayoutChangeListener(setSceneBtnWH);
        sceneF0.setOnClickListener(sceneOnClickListener);
        sceneF1.setOnClickListener(sceneOnClickListener);
        sceneF2.setOnClickListener(sceneOnClickListener);
        sceneF3.setOnClickListener(sceneOnClickListener);
        sceneF4.setOnClickListener(sceneOnClickListener);
        sceneF5.setOnClickListener(sceneOnClickListener);
        sceneF6.setOnClickListener(sceneOnClickListener);
        sceneF7.setOnClickListener(sceneOnClickListener);
        sceneF8.setOnClickListener(sceneOnClickListener);
        sceneTv1 = (TextView) findViewById(R.id.fragment_scene_text_1);
        sceneTv2 = (TextView) findViewById(R.id.fragment_scene_text_2);
        sceneTv3 = (TextView) findViewById(R.id.fragment_scene_text_3);
        sceneTv4 = (TextView) findViewById(R.id.fragment_scene_text_4);
        sceneTv5 = (TextView) findViewById(R.id.fragment_scene_text_5);
        sceneTv6 = (TextView) findViewById(R.id.fragment_scene_text_6);
        sceneTv7 = (TextView) findViewById(R.id.fragment_scene_text_7);
        sceneTv8 = (TextView) findViewById(R.id.fragment_scene_text_8);
        mSceneImg0 = (ImageView) findViewById(R.id.scene_img_0);
        mSceneImg1 = (ImageView) findViewById(R.id.scene_img_1);
        mSceneImg2 = (ImageView) findViewById(R.id.scene_img_2);
        mSceneImg3 = (ImageView) findViewById(R.id.scene_img_3);
        mSceneImg4 = (ImageView) findViewById(R.id.scene_img_4);
        mSceneImg5 = (ImageView) findViewById(R.id.scene_img_5);
        mSceneImg6 = (ImageView) findViewById(R.id.scene_img_6);
        mSceneImg7 = (ImageView) findViewById(R.id.scene_img_7);
        mSceneImg8 = (ImageView) findViewById(R.id.scene_img_8);
    }

    /**
     * Every scene button shares this listener; its tag is parsed as an integer and raised by one,
     * so a tag of "2" selects scene 3. A tag that is not a number throws NumberFormatException.
     * initDate then redraws all buttons with the new highlight.
     */
    private View.OnClickListener sceneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSceneIndex = Integer.valueOf(v.getTag().toString()) + 1;
            initDate();
        }
    };

    /**
     * Removes itself first so it runs only on the first layout, then makes buttons 1 to 8 squares
     * as wide as scene 8. A width of 0 leaves the sizes unchanged.
     */
    private View.OnLayoutChangeListener setSceneBtnWH = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            int w = v.getWidth();
            if (w > 0) {
                setViewWH(sceneF1, w);
                setViewWH(sceneF2, w);
                setViewWH(sceneF3, w);
                setViewWH(sceneF4, w);
                setViewWH(sceneF5, w);
                setViewWH(sceneF6, w);
                setViewWH(sceneF7, w);
                setViewWH(sceneF8, w);
            }
        }
    };

    /**
     * Sets both sides to w, so a button given w = 120 becomes 120 by 120; a null view is skipped.
     */
    private void setViewWH(View v, int w) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = w;
            lp.height = w;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Leaves without saving; changes to the wheels, scene and days are dropped, though setters
     * never ran on mTimer.
     */
    private TitleView.OnLeftImageClickListener backClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View v) {
            finish();
        }
    };

    /**
     * Copies the wheels, scene and days into mTimer, e.g. on wheels at 7 and 5 give timeFrom
     * "07:05" and scene 4 gives event "Scene4". An edit replaces the entry at mTimerIndex; an add
     * appends. The full list is then sent, and the screen closes only when onMessageEvent gets
     * success.
     */
    private TitleView.OnRightTextClickListener saveClickListener = new TitleView.OnRightTextClickListener() {
        @Override
        public void onRightTextClick(View v) {
            // Only scenes 0 to 8 have buttons, so anything else is refused with a short message.
            if (mSceneIndex < 0 || mSceneIndex > 8) {
                Toast.makeText(mContext, "select scene", Toast.LENGTH_SHORT).show();
                return;
            }

            int onHour = Integer.valueOf(wheelViewOnH.getSelectionItem().toString());
            int onMin = Integer.valueOf(wheelViewOnM.getSelectionItem().toString());
            int offHour = Integer.valueOf(wheelViewOffH.getSelectionItem().toString());
            int offMin = Integer.valueOf(wheelViewOffM.getSelectionItem().toString());
            mTimer.setStartHour(onHour);
            mTimer.setStartMinute(onMin);
            mTimer.setEndHour(offHour);
            mTimer.setEndMinute(offMin);
            mTimer.setTimeFrom(String.format("%02d", mTimer.getStartHour()) + ":" + String.format("%02d", mTimer.getStartMinute()));
            mTimer.setTimeTo(String.format("%02d", mTimer.getEndHour()) + ":" + String.format("%02d", mTimer.getEndMinute()));
            mTimer.setEvent("Scene" + mSceneIndex);
            mTimer.setDays(mDays);
            if (mIsAdd) {
                // A second save before the reply sends the list again without a second copy.
                if (!mController.timerData.contains(mTimer))
                    mController.timerData.add(mTimer);
            } else {
                mController.timerData.set(mTimerIndex, mTimer);
            }
            isDeleted = false;
            // The whole timer list is sent, not just the changed timer.
            CmdTask.getInstance().setPattermTimer(mController, mController.timerData);
            ApplicationUtil.editTimerSave = true;
        }
    };

    /**
     * Opens RepeatActivity with the current days; the chosen days come back through
     * onActivityResult under the same request code.
     */
    public void onRepeatClick(View view) {
        Intent intent = new Intent(mContext, RepeatActivity.class);
        intent.putExtra(RepeatActivity.DAYS, mDays);
        startActivityForResult(intent, EditTimerActivity.ACTIVITY_CODE_EDITTIMERACTIVITY);
    }

    /**
     * One dialog object, reused for each delete prompt and dismissed by either button.
     */
    DialogFragmentLeftRight2 dialogFragmentLeftRight = new DialogFragmentLeftRight2();

    /**
     * Clears any earlier delete mark before asking, so only the confirm button below sets it
     * again.
     */
    public void onDeleteTimerClick(View view) {
        isDeleted = false;
        dialogFragmentLeftRight.show(((Activity) mContext).getFragmentManager(), TAG, delListener, getResources().getString(R.string.del_timer));
    }

    private DialogFragmentLeftRight2.DialogFragmentLeftRightListener delListener = new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialog) {
            if (!mIsAdd) {
                ApplicationUtil.editTimerSave = true;
                mTimer.setOnOff(false);
                mTimer.setShouldMove2Next(false);
                isDeleted = true;
                CmdTask.getInstance().setPattermTimerDelete(mController, mController.timerData, mTimerIndex);
                try {
                    // Pauses 100 ms on the calling thread after sending, before the dialog is
                    // dismissed.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
            dialogFragmentLeftRight.dismiss();
        }

        @Override
        public void onClickRight(DialogFragment dialog) {
            dialogFragmentLeftRight.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_CODE_EDITTIMERACTIVITY && data != null) {
            mDays = data.getBooleanArrayExtra(RepeatActivity.DAYS);
            updateDaysView();
        }
    }
}
