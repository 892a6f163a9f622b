/*
 * Lazily created single instance that owns one SingleColorController, which connects when it is
 * created. startScan keeps the listener and then broadcasts a device scan. release passes straight
 * through to the controller's release.
 */
package com.soldanix.singlecolor.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SingleColorNetManager {

	private static SingleColorNetManager instance;
	private Context context;

	private List<SingleColorController> controllerList;

	/** 网关信息管理类对象 */
	private SingleColorController singleColorController;

	private SingleColorNetManager(Context context){
        controllerList = new ArrayList<>();
		this.context = context;

		singleColorController = new SingleColorController();
	}

	public static SingleColorNetManager getInstance(Context context){
	    // Only the first call's context is kept; later calls return that same instance and ignore
	    // their argument.
	    if(instance == null){
	        instance = new SingleColorNetManager(context);
        }
	    return instance;
    }

	
	/**
	 * 发送设备扫描包
	 * @param listener
	 */
	public void startScan(OnControllerChangedListener listener){
		this.onControllerChangedListener = listener;

		getSingleColorController().sendDeviceScanPacket();
	}

	public List<SingleColorController> getControllerList() {
		return controllerList;
	}


	protected OnControllerChangedListener onControllerChangedListener;




	/** 在你的主窗体对象销毁（退出App时）内 调用此方法 会更保险 */
	public void release(){
		getSingleColorController().release();
	}


	public SingleColorController getSingleColorController() {
		return singleColorController;
	}




}
