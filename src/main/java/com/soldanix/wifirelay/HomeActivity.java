/*
 * Hosts a bottom tab bar over one frame. Three tab fragments are built once and hidden or shown,
 * while per-light detail and Wi-Fi fragments are added fresh and removed when left. A global
 * on/off flag in ApplicationUtil gates every tab click except the on/off button, and it decides
 * whether a translucent overlay covers the content. EventBus messages delivered on the main thread
 * carry controller replies into shared ApplicationUtil state, the visible fragment or
 * ConnectionManager. The network receiver is registered in onResume and unregistered in onPause,
 * so those two calls must stay paired.
 */
package com.soldanix.wifirelay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.TimerMsg;
import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.base.NetworkChangedReceiver;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.fragment.CCTFragment;
import com.soldanix.relay.fragment.DimmerFragment;
import com.soldanix.relay.fragment.LightsFragment;
import com.soldanix.relay.fragment.OnClickFragmentInterface;
import com.soldanix.relay.fragment.RGBFragment;
import com.soldanix.relay.fragment.SceneFragment;
import com.soldanix.relay.fragment.SettingFragment;
import com.soldanix.relay.fragment.WiFiFragment;
import com.soldanix.relay.model.ConMsg;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.TaskMsgConnect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener,OnClickFragmentInterface{
	private static final String TAG = "HomeActivity";
	private Context mContext ;
	private View mOnOff,mScene,mLights,mSetting,mTranslucent,mLine;
	/**
	 * One-based tab index: 1 is lights, 2 is scene and 3 is setting. It is read as mFragments[mTab
	 * - 1], so only 1 to 3 are valid.
	 */
	private int mTab = 1;
	/**
	 * Index 0 to 2 matches mTab - 1, and isHomeFragment checks this array to decide whether an
	 * outgoing fragment is hidden or removed.
	 */
	private BaseFragment[] mFragments;
	private Fragment mCurrentFragment;
	/**
	 * Filled in onClick(Light) and read back by getLight.
	 */
	private Map<Object,Light> map=new HashMap<Object,Light>();
	private List<LightScene> mLightScenes;
	/**
	 * Time of the last back press on a tab fragment, used for the two-second press-again-to-exit
	 * window.
	 */
	private long mLastBackPressedTime;
	private NetworkChangedReceiver netWorkStateReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
		//界面停留时屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		mFragments = new BaseFragment[3];
		mFragments[0] = new LightsFragment();
		mFragments[1] = new SceneFragment();
		mFragments[2] = new SettingFragment();
		// Must run after mFragments is filled, because initView ends in updateTab, which switches
		// to mFragments[mTab - 1].
		initView();
		// Registering before the scan starts lets the replies it posts reach the @Subscribe
		// methods below.
		EventBus.getDefault().register(mContext);
		ConnectionManager.getInstance(mContext).scanController();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the light icons when the activity returns while the lights tab is showing.
		if(mCurrentFragment instanceof LightsFragment)
			((LightsFragment)mCurrentFragment).update();
	}

	@Override
	protected void onDestroy() {
		 EventBus.getDefault().unregister(mContext);
		Log.e("onDestroy", "手动释放资源");
		ConnectionManager.getInstance().controllerRelease();
		super.onDestroy();
		// Ending the process after release means static state such as ApplicationUtil.mIsOn starts
		// fresh on the next launch.
		System.exit(0);
	}

	private void initView() {

		findViewById(R.id.activity_home_frame);
		
		//底部TAB
		mOnOff = findViewById(R.id.activity_home_tab_on);
		mOnOff.setOnClickListener(this);  
		mLights = findViewById(R.id.activity_home_tab_lights);
		mLights.setOnClickListener(this);
		mScene = findViewById(R.id.activity_home_tab_scene);
		mScene.setOnClickListener(this);
		mSetting = findViewById(R.id.activity_home_tab_setting);
		mSetting.setOnClickListener(this);
		
		//灯光不亮时表面半透明
		mTranslucent = findViewById(R.id.activity_translucent);
		mLine=findViewById(R.id.activity_home_line);
		updateTab();
	}

	/**
	 * Stores the flag, sets the on/off button background and divider visibility, then calls
	 * updateTab so the tab highlight and overlay follow.
	 */
	private void setAppOn(boolean isOn){
		ApplicationUtil.mIsOn = isOn;
			if(ApplicationUtil.mIsOn){
				mOnOff.setBackground(getDrawable(R.drawable.tab_onoff_selector));
				mLine.setVisibility(View.VISIBLE);
			}else{
				mOnOff.setBackground(getDrawable(R.drawable.tab_onoff_selector_highlight));
				mLine.setVisibility(View.GONE);
			}
		updateTab();
	}
	@Override
	public void onClick(View v) {
		// While the app is off, clicks on the lights, scene and setting tabs do nothing, and only
		// the on/off button responds.
		if (v.getId()!=mOnOff.getId())
		{
			if (!ApplicationUtil.mIsOn)
			{
				return;
			}
		}
		if(v.getId() == mOnOff.getId()){//掌管所有灯的开关
			setAppOn(!ApplicationUtil.mIsOn);
			CmdTask.getInstance().setMultiSwitchState();
			((BaseFragment)mCurrentFragment).updateOn();
			// Returns early because setAppOn has already run updateTab.
			return;
		}else if(v.getId() == mLights.getId()){
			mTab = 1;
		} else if(v.getId() == mScene.getId()){
			mTab = 2;
		} else if(v.getId() == mSetting.getId()){
			mTab = 3;
		}
		updateTab();
	}
	public void updateTab() {
		// All three tabs are reset to their default selectors before one is highlighted. For
		// example, with mTab 2 and the app on, only scene is highlighted and the overlay is
		// hidden; with the app off, none is highlighted and the overlay is shown.
		mLights.setBackground(getDrawable(R.drawable.tab_lights_selector));
		mScene.setBackground(getDrawable(R.drawable.tab_scene_selector));
		mSetting.setBackground(getDrawable(R.drawable.tab_setting_selector));
		if (ApplicationUtil.mIsOn) {
			switch (mTab) {
			case 1:
				mLights.setBackground(getDrawable(R.mipmap.bar_button_2_highlight));
				break;
			case 2:
				mScene.setBackground(getDrawable(R.mipmap.bar_button_3_highlight));
				break;
			case 3:
				mSetting.setBackground(getDrawable(R.mipmap.bar_button_4_highlight));
				break;
			default:
				break;
			}
			mTranslucent.setVisibility(View.GONE);
		} else {
			mTranslucent.setVisibility(View.VISIBLE);
		}
		
		
		// The current tab's fragment is switched in even when the app is off, so it sits under the
		// overlay.
		switchFragment(mFragments[mTab-1]);
	}
	
	/**
	 * Fragment 切换
	 * @param target
	 */
	private void switchFragment(Fragment target){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		
		// A target not yet added is added to the frame, and one added earlier and later hidden is
		// shown again. In both branches a tab fragment going out is hidden, so its state is kept,
		// while any other fragment is removed.
		if(!target.isAdded()){
			
			if(mCurrentFragment!=null)
				if (isHomeFragment(mCurrentFragment)) {
					
				transaction.hide(mCurrentFragment);
				} else {
					transaction.remove(mCurrentFragment);
				}
			transaction.add(R.id.activity_home_frame, target).commit();
		} else {
			if(mCurrentFragment!=null)
				if (isHomeFragment(mCurrentFragment)) {
					transaction.hide(mCurrentFragment);
				} else {
					transaction.remove(mCurrentFragment);
				}
			transaction.show(target).commit();
		}
		
		mCurrentFragment = target;
		
		//在灯光设置界面时自动更新灯图标
		if(mCurrentFragment instanceof LightsFragment){
			((LightsFragment)mCurrentFragment).update();
		}else if(mCurrentFragment instanceof SceneFragment){  //在场景界面时自动更新场景
			((SceneFragment)mCurrentFragment).update();
		}

	}
	/**
	 * 是否是主要Fragment
	 * @param target
	 * @return
	 */
	private boolean isHomeFragment(Fragment target){
		if(mFragments!=null){
			// Fragment equality is identity, so only the three instances made in onCreate count,
			// and a newly created detail fragment never matches.
			for(BaseFragment f : mFragments){
				if(f.equals(target)){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(Light light) {
		//进入到具体的灯的控制界面
		if(light!=null){
			LightEnum type = light.getType();
			Fragment f = null;
			// The three RGB variants share RGBFragment, which gets the exact type from the bundle
			// entry under Constant.actToFraKey.
			switch (type) {
			case Dimmer:
				f = new DimmerFragment();
				break;
			case CCT_Lamp:
				f = new CCTFragment();
				break;
			case RGB_Lamp:
				f = new RGBFragment();
				break;
			case RGBW_Lamp:
				f = new RGBFragment();
				break;
			case RGB_CCT_Lamp:
				f = new RGBFragment();
				break;
			}
			Bundle data = new Bundle();
			data.putString(Constant.actToFraKey, type.name());
			f.setArguments(data);
			// The device-type bytes for the light's type are written into its controller's device
			// info, but only when both the controller and the info exist.
			byte[] deviceType = IndexDataUtil.getDeviceType(light.getType());
			SkyDanceController controller = light.getController();
			if(controller!=null){
				SkyDanceDeviceInfo deviceInfo = controller.getDeviceInfo();
				if(deviceInfo!=null){
					deviceInfo.deviceType = deviceType;
					controller.setDeviceInfo(deviceInfo);
					light.setController(controller);
				}
			}
			// Keyed by lamp type, so a later light of the same type replaces the earlier one. The
			// detail fragment fetches it back through getLight.
			map.put(type, light);
			switchFragment(f);
		}
	}
	
	@Override
	public void onBackPressed() {
		// From a detail or Wi-Fi fragment, back returns to the current tab. From a tab, presses at
		// 0 and 1500 ms exit the app, while presses at 0 and 2500 ms only show the hint again.
		if(!isHomeFragment(mCurrentFragment)){
			updateTab();
		}else{
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastBackPressedTime > 2000) {
			mLastBackPressedTime = currentTime;
			Toast.makeText(mContext, getResources().getString(R.string.exit_app_hint), Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
		}
	}

	/**
	 * Returns null for a null type or for a type that was never opened.
	 */
	public Light getLight(LightEnum type) {
		if (type == null) {
			return null;
		}
		return map.get(type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Constant.sceneCode results carry a scene, and the request code is not checked.
		if (Constant.sceneCode == resultCode) {
			LightScene scene = (LightScene) data.getSerializableExtra(Constant.sceneKey);
			if (scene != null) {
				updateScene(scene);
			}
		}
	}

	private void updateScene(LightScene scene) {
		// Always goes to the scene tab instance, whether or not it is visible.
		if (scene != null) {
			((SceneFragment) mFragments[1]).updateLightScene(scene);
		}
	}
	
	public void setWiFi(){
		switchFragment(new WiFiFragment());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConMsg event) {
		// Type 1 refreshes the lights tab, type 2 reapplies the current on/off state to the views
		// without toggling it, and type 3 returns to the current tab.
		switch (event.getType()) {
		case 1:
			if (mCurrentFragment instanceof LightsFragment) {
				((LightsFragment) mCurrentFragment).update();
			}
			break;
		case 2:
			setAppOn(ApplicationUtil.mIsOn);
			break;
		case 3:
			switchFragment(mFragments[mTab - 1]);
			break;
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TaskMsgConnect event) {
		if(event.isConnect()){
			// On connect, queries the number and name of the controller selected by
			// ApplicationUtil.controllersIndex.
			ConnectionManager.getInstance().queryControllerNumberAndName(true, ApplicationUtil.controllersIndex);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TimerMsg event) {
		if(event.getType() == TimerMsg.type_update_end){
			try {
				// Stores the timer data on the selected controller. Any exception, such as an
				// index outside the list, is printed instead of escaping the handler.
				ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).timerData = event.getTimerData();
				if (mCurrentFragment instanceof LightsFragment)
					((LightsFragment) mCurrentFragment).update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SkyDanceDeviceInfo event) {
		if(event!=null){
			// Scene indexes are one-based. For example, sceneIndex 3 with no name becomes the
			// scene string plus " 3", needs at least three stored scenes and updates the element
			// at position 2.
			int sceneIndex = event.sceneIndex;
			String sceneName = event.sceneName;
			if(sceneName==null){
				sceneName = getResources().getString(R.string.scene) + " " + sceneIndex;
			}
			if(sceneIndex>0){
				mLightScenes = ApplicationUtil.readScenes();
				if(mLightScenes!=null && mLightScenes.size()>=sceneIndex){
					LightScene scene = mLightScenes.get(sceneIndex - 1);
					String lightSceneName = scene.getName();
					// The scenes are saved only when the controller's name differs, so a repeated
					// matching reply causes no write.
					if(!sceneName.equals(lightSceneName)){
						//名称未和主控同步的时候才重新设置名称
						scene.setName(sceneName);
						if(mCurrentFragment instanceof SceneFragment){
							((SceneFragment)mCurrentFragment).updateLightScene(scene);
						}
						
						ApplicationUtil.mLightScenes = mLightScenes;
						ApplicationUtil.saveScene();
					}
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventMsgDis event) {
		ConnectionManager.getInstance().disConnectionOnMessageEvent(event);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(byte[] event) {
		// Any byte array posted on the bus replaces ApplicationUtil.zoneIds.
		ApplicationUtil.zoneIds=event;
		
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventMsg event) {
		// A number-and-name setting reply tells the lights tab the add succeeded, and a
		// color-temperature reply clears mIsSendingNw. All other types go to ConnectionManager.
		if(event.getType() == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING){
			if (mCurrentFragment instanceof LightsFragment)
				((LightsFragment) mCurrentFragment).addSuccess();
		}else if(event.getType() == SkyDanceCmdContants.CMD_COLOR_TEMPERATURE){
			ApplicationUtil.mIsSendingNw = false;
		}else{
			ConnectionManager.getInstance().onMessageEvent(event);
		}
	}
	public void onRefresh() {
		// Starts a new controller scan, the same call made in onCreate.
		ConnectionManager.getInstance().scanController();
	}

	@Override
	protected void onResume() {
		// One receiver is created and then reused across resume cycles.
		if (netWorkStateReceiver == null) {
			netWorkStateReceiver = new NetworkChangedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkStateReceiver, filter);
		Log.e(TAG, "注册网络广播");
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(netWorkStateReceiver);
		Log.e(TAG, "注销网络广播");
		super.onPause();
	}
}
