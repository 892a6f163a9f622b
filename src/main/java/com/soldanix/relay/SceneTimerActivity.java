/*
 * Shows the timer list of the controller selected by ApplicationUtil.controllersIndex, lets the
 * user ask that controller for its timers again, and opens EditTimerActivity to add one. The list
 * is bound straight to the controller's timerData in onCreate and again in onStart. A refresh
 * sends a query through CmdTask, and the reply arrives later as a TimerMsg event on the main
 * thread, which replaces timerData and rebinds the list. The add footer is hidden once ten timers
 * exist, which matches the ten numbers addTimer can hand out.
 */
package com.soldanix.relay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.soldanix.bean.TimerMsg;
import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.TimerRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 控制器定时器列表
 * 
 */
public class SceneTimerActivity extends BaseActivity {
	/** 当前控制器 **/
	private SkyDanceController mController;
	/** 标题view **/
	private TitleView titleView;
	/** 定时器列表 **/
	private TimerRecyclerView mView;
	/** 新增按钮 **/
	private View btnAdd;
	/**
	 * 加载 View
	 */
	private CustomProgressDialog mLoadingDialog;
	/** 定时器点击监听 **/
	private TimerRecyclerView.TimerRecyclerViewListener timerRecyclerViewListener = new TimerRecyclerView.TimerRecyclerViewListener() {

		@Override
		public void onClickDelete() {
		}

	};
	/** 刷新按钮监听 **/
	private TitleView.OnRightImageClickListener refreshOnClickListener = new TitleView.OnRightImageClickListener() {

		@Override
		public void onRightImageClick(View view) {
			queryTimer();
		}
	};

	/**
	 * 返回 按钮 监听
	 * 
	 */
	private TitleView.OnLeftImageClickListener backClickListener = new TitleView.OnLeftImageClickListener() {
		@Override
		public void onLeftImageClick(View view) {
			finish();
		}

	};

	/** 添加定时器监听 **/
	private TitleView.OnRightImageClickListener addClickListener = new TitleView.OnRightImageClickListener() {

		@Override
		public void onRightImageClick(View view) {
			addTimer();
		}
	};

	/** 添加按钮 监听 **/
	private View.OnClickListener addOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			addTimer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_timer);
		UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
		// The loading dialog is created once and kept: queryTimer shows it again and
		// onMessageEvent dismisses it.
		mLoadingDialog = CustomProgressDialog.show(mContext, true, mContext.getResources().getString(R.string.loading));
		// Registers for the TimerMsg events handled in onMessageEvent. onDestroy unregisters the
		// same mContext object, and both calls must use the same one.
		EventBus.getDefault().register(mContext);
		titleView = (TitleView) findViewById(R.id.scene_timer_titleview);
		titleView.setOnLeftImageClickListener(backClickListener);
		// The first right image opens the add flow and the second right image refreshes from the
		// controller.
		titleView.setOnRightImageClickListener(addClickListener);
		titleView.setOnRightImageClickListener2(refreshOnClickListener);
		titleView.setRightImgW();
		titleView.setRightImgW2((int) getResources().getDimension(R.dimen.title_img_w2));
		titleView.setRightImgShow(false);
		mView = (TimerRecyclerView) findViewById(R.id.scene_timer_recycler);
		mView.setTimerRecyclerViewListener(timerRecyclerViewListener);

		// Passing null makes createAddView inflate a new footer that holds the add button.
		View viewFoot = createAddView(null);
		btnAdd = viewFoot.findViewById(R.id.scene_timer_btn_add);
		btnAdd.setOnClickListener(addOnClickListener);
		mView.setFooterView(viewFoot);
		// If there is no controller, mController stays null and the list is given no data.
		if (null != ApplicationUtil.controllersList && ApplicationUtil.controllersList.size() > 0) {
			mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);

			mView.setData(mController.timerData);
			// Ten is the cap because addTimer only hands out the numbers 1 to 10. With 10 entries
			// the add button is hidden; with 9 it stays visible.
			if (mController.timerData.size() >= 10) {
				if (null != btnAdd) {
					btnAdd.setVisibility(View.GONE);
				}
			} else {
				if (null != btnAdd) {
					btnAdd.setVisibility(View.VISIBLE);
				}
			}

		}
		isF = true;
		// Clears the shared edit flag each time this screen is created, and onStart clears it
		// again on every return.
		ApplicationUtil.editTimerSave = false;

	}

	private boolean isF;

	/**
	 * 创建列表底部的新增按钮View
	 */
	private View createAddView(View view) {
		if (null == view) {
			// With a null root, inflate drops the layout's root parameters, so full width and
			// wrap-content height are set by hand before the view is used as the list footer.
			view = getLayoutInflater().inflate(R.layout.view_timer_addview, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	protected void onStart() {
		super.onStart();

		// Rebinds on every start so that timers changed on another screen through the shared
		// controller object show up on return.
		if (null != mController) {
			mView.setData(mController.timerData);
		}
		ApplicationUtil.editTimerSave = false;
	}

	/**
	 * Sends a timer query with argument 1 for the current controller and shows the loading dialog
	 * unless it is already up. Nothing happens without a controller. The result comes back later
	 * through onMessageEvent.
	 */
	private void queryTimer() {
		if (mController != null) {
			CmdTask.getInstance().queryPattermTimer(mController, 1);
			if (null != mLoadingDialog) {
				if (!mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			}
		}
	}

	/**
	 * 订阅事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TimerMsg msg) {
		// Only type_update_end does anything. It takes the full list from the message, stores it
		// on the shared controller, rebinds the list, applies the ten-timer cap to the add button
		// and closes the loading dialog.
		if (msg.getType() == TimerMsg.type_update) {
		} else if (msg.getType() == TimerMsg.type_update_end) {
			// 查询定时器
			mController.timerData = msg.getTimerData();
			mView.setData(mController.timerData);
			if (mController.timerData.size() >= 10) {
				if (null != btnAdd) {
					btnAdd.setVisibility(View.GONE);
				}
			} else {
				if (null != btnAdd) {
					btnAdd.setVisibility(View.VISIBLE);
				}
			}
			Log.e("查询定时器结束", mController.timerData.size() + "个");
			mLoadingDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed screen.
		EventBus.getDefault().unregister(mContext);
		super.onDestroy();
	}

	/**
	 * 添加定时器，使用 1~10 中第一个未被占用的编号
	 */
	private void addTimer() {
		// The keys are the timer numbers already in use, and duplicate numbers collapse into one
		// key. Example: numbers 1, 2 and 4 give k = 3.
		Map<Integer, Integer> mMap = new HashMap<>();
		for (int i = 0; i < mController.timerData.size(); i++) {
			TimerEntity entity = mController.timerData.get(i);
			mMap.put(entity.getCount(), entity.getCount());
		}
		// k stays 0 when every number from 1 to 10 is taken, and in that case no editor is opened.
		int k = 0;
		int num = 10;
		for (int i = 1; i <= num; i++) {
			Integer index = mMap.get(i);
			if (null == index) {
				k = i;
				break;
			}
		}
		if (k > 0) {
			Intent intent = new Intent(mContext, EditTimerActivity.class);
			// The editor receives the chosen free number and an add flag of 1.
			intent.putExtra(EditTimerActivity.ACTIVITY_CODE_KEY_TIMER, k);
			intent.putExtra(EditTimerActivity.ACTIVITY_CODE_KEY_ADD, 1);

			mContext.startActivity(intent);
		}

	}

}
