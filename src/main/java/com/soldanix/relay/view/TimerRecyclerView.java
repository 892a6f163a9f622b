/*
 * Lists the timers of the selected controller as one-column rows, each showing a scene image and
 * name, the time range, the repeat days and an on/off switch, plus an optional footer row from the
 * base adapter. setData hands in the list, TimerAdapter binds rows from it, and each row's
 * ViewHolder handles taps. A tap can toggle the switch, open EditTimerActivity to edit the timer,
 * or confirm deletion in a dialog. Switch and delete changes update the shared list in place and
 * send commands through CmdTask to the controller picked in init, and a delete is reported through
 * TimerRecyclerViewListener.
 */
package com.soldanix.relay.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.EditTimerActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerViewAdapter;
import com.me.recyclerviewlibrary.recyclerview.GridSpacingItemDecoration;

import java.util.List;

/**
 * 定时显示
 */
public class TimerRecyclerView extends BaseAutoRecyclerView {
    private final static String TAG = "TimerRecyclerView";

    private BaseAutoRecyclerViewAdapter mAdapter;
    /**
     * Held by reference, so switch toggles and deletions change the caller's list directly.
     */
    private List<TimerEntity> mTimer;
    /**
     * Chosen once in init from ApplicationUtil's controller list. It stays null if that list was
     * empty at construction.
     */
    private SkyDanceController mController;

    private TimerRecyclerViewListener mTimerRecyclerViewListener;

    public TimerRecyclerView(Context context) {
        this(context, null);
    }

    public TimerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int spanCount = 1;// 1列
        setLayoutManager(new GridLayoutManager(mContext, spanCount));
        // Both a divider and a spacing decoration are added, and the spacing comes from the
        // span_w1 dimension.
        addItemDecoration(new DividerGridItemDecoration(mContext, RecyclerView.VERTICAL));
        int spacing = (int) getResources().getDimension(R.dimen.span_w1);
        addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));

        mAdapter = new TimerAdapter();
        setAdapter(mAdapter);

        //获取当前选中的控制器
        if(ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0){
            // controllersIndex picks the selected controller. Later changes to the selection don't
            // reach this view, because mController is set only here.
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
    }

    public void setData(List<TimerEntity> timer) {
        mTimer = timer;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the footer to the base adapter, and getItemCount then counts one extra row for it.
     */
    public void setFooterView(View footerView) {
        if (mAdapter != null) {
            mAdapter.setFooterView(footerView);
        }
    }

    public void setTimerRecyclerViewListener(TimerRecyclerViewListener timerRecyclerViewListener) {
        mTimerRecyclerViewListener = timerRecyclerViewListener;
    }

    /**
     * Called after a confirmed delete, once the row has been removed from the list and the view
     * refreshed.
     */
    public interface TimerRecyclerViewListener {
        void onClickDelete();
    }

    class TimerAdapter extends BaseAutoRecyclerViewAdapter {
        /**
         * A single dialog instance is shared by every row of this adapter.
         */
        DialogFragmentLeftRight2 dialogFragmentLeftRight = new DialogFragmentLeftRight2();

        @Override
        public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The base adapter returns a holder for its own row types. A null result means a timer
            // row, which is inflated here.
            BaseAutoViewHolder holder = super.onCreateViewHolder(parent, viewType);
            if (holder == null) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_timer, parent, false);
                return new ViewHolder(view);
            } else {
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
            // Only view type 2 is bound as a timer row. Every row, timer or not, then also passes
            // through the base class's bind.
            if (getItemViewType(position) == 2) {
                ViewHolder viewHolder = (ViewHolder) holder;
                TimerEntity timer = mTimer.get(position);

                // The time strings are built once and cached on the entity. For example, start
                // 7:05 and end 18:30 give "07:05" and "18:30", shown as "07:05-18:30". Only
                // timeFrom is checked, since both strings are set together here.
                if(timer.getTimeFrom() == null){
                    timer.setTimeFrom(String.format("%02d",timer.getStartHour())+":"+String.format("%02d",timer.getStartMinute()));
                    timer.setTimeTo(String.format("%02d",timer.getEndHour())+":"+String.format("%02d",timer.getEndMinute()));
                }

                String time = timer.getTimeFrom() + "-" + timer.getTimeTo();
                viewHolder.time.setText(time);

                LightScene lightScene = null;
                String strScene = timer.getEvent();
                // The scene number is the last character of the event string, so the event must
                // end in a digit. For example, an event ending in "3" picks scene_3.
                int sceneIndex = Integer.valueOf(strScene.substring(strScene.length() - 1, strScene.length()));

                // Indices 0 to 8 each have their own image, and a last digit of 9 sets no image.
                switch(sceneIndex){
                    case 0:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_0,null));
                        break;
                    case 1:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_1,null));
                        break;
                    case 2:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_2,null));
                        break;
                    case 3:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_3,null));
                        break;
                    case 4:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_4,null));
                        break;
                    case 5:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_5,null));
                        break;
                    case 6:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_6,null));
                        break;
                    case 7:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_7,null));
                        break;
                    case 8:
                        viewHolder.sceneImg.setBackground(getResources().getDrawable(R.drawable.scene_8,null));
                        break;
                }

                // Scene 0 has no entry in mLightScenes, so its name is blank. Scene n reads entry
                // n-1, e.g. scene 3 reads index 2.
                if(sceneIndex > 0){
                    lightScene = ApplicationUtil.mLightScenes.get(sceneIndex - 1);
                }
                if(lightScene != null){
                    viewHolder.name.setText(lightScene.getName());
                }else{
                    viewHolder.name.setText("");
                }


                // 设置重复时间
                viewHolder.day1.setVisibility(View.GONE);
                viewHolder.day2.setVisibility(View.GONE);
                viewHolder.day3.setVisibility(View.GONE);
                viewHolder.day4.setVisibility(View.GONE);
                viewHolder.day5.setVisibility(View.GONE);
                viewHolder.day6.setVisibility(View.GONE);
                viewHolder.day7.setVisibility(View.GONE);
                // All seven markers are hidden first, so a recycled row keeps no marks from its
                // previous timer. Then each true day is shown. A null or short array shows fewer
                // marks.
                boolean[] repeat = timer.getDays();
                for (int i = 0; i < 7; i++) {
                    if (repeat != null && i < repeat.length && repeat[i]) {
                        // Index 0 (Sunday) lights the seventh marker and indices 1 to 6 light
                        // markers one to six, matching RepeatRecyclerView where Sunday is numbered
                        // 7.
                        switch (i) {
                            case 0:
                                viewHolder.day7.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                viewHolder.day1.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                viewHolder.day2.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                viewHolder.day3.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                viewHolder.day4.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                viewHolder.day5.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                viewHolder.day6.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }

                // The switch image follows the timer's on/off flag.
                if (timer.isOnOff()) {
                    viewHolder.switchView.setBackground(getResources().getDrawable(R.mipmap.switch_on));
                } else {
                    viewHolder.switchView.setBackground(getResources().getDrawable(R.mipmap.switch_off));
                }
            }

            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // With no timers, only the footer is counted if there is one. A header alone gives 0.
            if (mTimer == null || mTimer.size() == 0) {
                if (mFooterView != null) {
                    return 1;
                }
                return 0;
            }

            // Otherwise each header or footer that is present adds one row, so 3 timers with only
            // a footer give 4, and with both give 5.
            if (mHeaderView != null || mFooterView != null) {
                if (mHeaderView == null || mFooterView == null) {
                    return mTimer.size() + 1;
                }
                return mTimer.size() + 2;
            }

            return mTimer.size();
        }

        class ViewHolder extends BaseAutoViewHolder implements View.OnClickListener {

            private View sceneImg;
            private TextView name;
            /**
             * Tapping m or name opens the editor.
             */
            private View m;
            private TextView time;

            private ImageView switchView;

            private View day1;
            private View day2;
            private View day3;
            private View day4;
            private View day5;
            private View day6;
            private View day7;
            private View menuView;

            ViewHolder(View itemView) {
                super(itemView);

                sceneImg = itemView.findViewById(R.id.recycler_timer_scene_img);
                name = (TextView) itemView.findViewById(R.id.recycler_timer_name);
                m = itemView.findViewById(R.id.recycler_timer_m);
                time = (TextView) itemView.findViewById(R.id.recycler_timer_time);

                switchView = (ImageView) itemView.findViewById(R.id.recycler_timer_switch);

                day1 = itemView.findViewById(R.id.recycler_timer_1);
                day2 = itemView.findViewById(R.id.recycler_timer_2);
                day3 = itemView.findViewById(R.id.recycler_timer_3);
                day4 = itemView.findViewById(R.id.recycler_timer_4);
                day5 = itemView.findViewById(R.id.recycler_timer_5);
                day6 = itemView.findViewById(R.id.recycler_timer_6);
                day7 = itemView.findViewById(R.id.recycler_timer_7);

                // The switch, name, m and the menu view each take taps. The row itself has no
                // click listener.
                switchView.setOnClickListener(this);
                name.setOnClickListener(this);
                m.setOnClickListener(this);

                menuView = itemView.findViewById(R.id.recycler_lights_menu);
                menuView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Captured as final so the delete dialog's callback uses the position that was
                // tapped, not one read later.
                final int timerPosition = getLayoutPosition();

                // While the base class reports an open menu, any tap other than on menuView only
                // closes that menu.
                if (isMenuOpen() && v.getId() != menuView.getId()) {
                    closeOpenMenu();
                }else if (v.getId() == switchView.getId()) {//开关
                    TimerEntity timer = mTimer.get(timerPosition);

                    // The flag is flipped on the shared entity. Then the whole list is sent to the
                    // controller, followed by setConrectClock.
                    timer.setOnOff(!timer.isOnOff());
                    mAdapter.notifyDataSetChanged();

                    //保存到硬件
                    CmdTask.getInstance().setPattermTimer(mController, mTimer);
                    CmdTask.getInstance().setConrectClock(mController);
                } else if (v.getId() == m.getId()
                        || v.getId() == name.getId()) {//修改
                    // Start new activity
                    Intent intent = new Intent(mContext, EditTimerActivity.class);
                    // EditTimerActivity gets the list position under this key. mContext must be an
                    // Activity, as the cast requires, and the result comes back under
                    // ACTIVITY_CODE_SAVE.
                    intent.putExtra("ACTIVITY_CODE_KEY_TIMER", timerPosition);
                    ((Activity) mContext).startActivityForResult(intent, EditTimerActivity.ACTIVITY_CODE_SAVE);
                } else if (v.getId() == menuView.getId()) {// 删除
                    // Deletion goes through a confirm dialog, where left confirms and right
                    // cancels.
                    dialogFragmentLeftRight.show(((Activity) mContext).getFragmentManager(), TAG, new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {
                        @Override
                        public void onClickLeft(android.app.DialogFragment dialog) {
                            TimerEntity timer = mTimer.get(timerPosition);
                            // The entity is switched off and setShouldMove2Next cleared before the
                            // delete command is sent with the controller's timerData and the
                            // position.
                            timer.setOnOff(false);
                            timer.setShouldMove2Next(false);
                            CmdTask.getInstance().setPattermTimerDelete(mController,mController.timerData,timerPosition);
                            try {
                                // Pauses 100 ms on the calling thread before the dialog closes and
                                // the list changes.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dialogFragmentLeftRight.dismiss();
                            closeOpenMenu();
                            // The entry is removed only after the command is sent, so the position
                            // sent still matches the list. The listener is then told of the
                            // delete.
                            mTimer.remove(timerPosition);
                            mAdapter.notifyDataSetChanged();
                            mTimerRecyclerViewListener.onClickDelete();
                        }

                        @Override
                        public void onClickRight(android.app.DialogFragment dialog) {
                            // Cancel only closes the dialog and the open menu. Nothing is sent or
                            // removed.
                            dialogFragmentLeftRight.dismiss();
                            closeOpenMenu();
                        }
                    }, getResources().getString(R.string.del_timer));
                }
            }
        }

    }

}
