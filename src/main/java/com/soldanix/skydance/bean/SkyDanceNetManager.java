/*
 * Keeps a process-wide list of controllers found on the local network and connects to each one as
 * it is found. startScan clears the list, releases the previous scanner's socket and starts a
 * ControllerListMgr. That scanner's callbacks add or update controllers by MAC, attach SSIDs by
 * IP, and on finish hand the list to the registered listener. getControllerList returns the same
 * list object, which later changes in place.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 网络管理
 */
public class SkyDanceNetManager {
	private static final String tag = "SkyDanceNetManager";
	private static SkyDanceNetManager instance;
	private Context context;
	private ControllerListMgr controllerListMgr;
	private List<SkyDanceController> controllerList = new ArrayList<SkyDanceController>();
	protected OnControllerChangedListener onControllerChangedListener;
	private boolean  mIsNotConn=false;

	private SkyDanceNetManager(Context context) {
		this.context = context;
	}

	/**
	 * The first context passed creates the single instance; contexts passed on later calls are
	 * ignored.
	 */
	public static SkyDanceNetManager instance(Context context) {
		if (instance == null) {
			instance = new SkyDanceNetManager(context);
		}
		return instance;
	}

	/**
	 * 扫描局域网设备
	 */
	public void startScan(OnControllerChangedListener onControllerChangedListener) {
		this.onControllerChangedListener = onControllerChangedListener;
		// Because the list is cleared first, controllers from an earlier scan reappear only if
		// this scan finds them again.
		controllerList.clear();
		if (controllerListMgr != null) {
			controllerListMgr.releaseOldSocket();
		}
		controllerListMgr = ControllerListMgr.instance(context);
		controllerListMgr.setOnServerFoundListener(onServerFoundListener);
		controllerListMgr.start();

        Log.d("NetManager", "on start time:" + System.currentTimeMillis());
        Log.d("NetManager", "on start time:" + new Date(System.currentTimeMillis()));



	}
	
	public List<SkyDanceController> getControllerList(){
		return controllerList;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		// Controllers are released only after startScan has run at least once.
		if(controllerListMgr != null){
			for(SkyDanceController controller : controllerList){
				controller.release();
			}
		}
	}



	private ControllerListMgr.OnServerFoundListener onServerFoundListener = new ControllerListMgr.OnServerFoundListener() {

		@Override
		public void onServerFound(String ip, String mac) {
			addController2List(mac, ip);

            Log.e("NetManager", "on server found time:" + System.currentTimeMillis());
            Log.e("NetManager", "on server found time:" + new Date(System.currentTimeMillis()));
		}

		@Override
		public void onSsidGetted(String ip, String ssid) {
            Log.e("NetManager", ip +" ssid is: " +ssid);
            Log.e("NetManager", "on ssid getted time:" + System.currentTimeMillis());
            Log.e("NetManager", "on ssid getted time:" + new Date(System.currentTimeMillis()));

			if(controllerList != null){
                Log.e("NetManager:size","controllerList:"+controllerList.size());
			}
			// The sender's IP reported with the SSID is compared with each controller's IP.
			for (SkyDanceController c : controllerList) {
				// Only the first controller with a matching IP receives the SSID.
				if(ip.equals(c.getIp())){
					c.setSsid(ssid);
					break;
				}
			}
		}
		
		@Override
		public void onServerFindFinished() {
			Log.e("NetManager", "onServerFindFinished");
			refreshUI();
		}

	};
	/**
	 * 添加控制器到列表中
	 * 
	 * @param mac
	 * @param ip
	 */
	public void addController2List(String mac, String ip) {
		SkyDanceController c = new SkyDanceController();
		c.setIp(ip);
		c.setMac(mac);
			// A controller already listed under the same MAC is taken out and reused with the new
			// IP, then re-added at the front. Thus list [A, B] with B found again becomes [B, A],
			// with no duplicate entry.
			for(int i = 0 ; i < controllerList.size() ; i ++){
				SkyDanceController t = controllerList.get(i);
			if (t.getMac().equals(mac)) {
				controllerList.remove(t);
				t.setIp(c.getIp());
				c = t;
			}
		}
		controllerList.add(0, c);

 // setisNotConn(true) lets a scan fill the list without opening connections.
 if(!mIsNotConn){
	 Log.e("dd", "扫描连接");
	 	connect(c);
 }else {
	 Log.e("dd", "扫描不连接");
 }
	}
	public void setisNotConn(boolean isNotConn){
		this.mIsNotConn = isNotConn;
	}

	private void refreshUI() {
		if(onControllerChangedListener != null){
			onControllerChangedListener.onControllerListChanged(controllerList);
		}
	}


	public void connect(SkyDanceController c){
		c.connect(c.getIp(), SkyDanceController.PORT);// 连接控制器
	}

}
