/*
 * Holds the state of one discovered controller as public fields. SkyDanceCmdBuilder copies
 * deviceType and desAddress into each built command, and setZome writes zoneId only when
 * deviceType is set.
 */
package com.soldanix.skydance.bean;

import java.io.Serializable;

public class SkyDanceDeviceInfo implements Serializable {
	private static final long serialVersionUID = 1354664976464077274L;
	public String ip; // socket设备IP地址
	public String mac; // socket设备的mac地址
	public String ssid; // 当前wifi的SSID
	public String icon;
	public String img;
	/**
	 * Starts at 1, matching the one-based zone numbering that SkyDanceCmd turns into a bit mask.
	 */
	public int zoneId = 1;
	public int index;
	public boolean switchState = false;//电源的状态
	public String chipType; //控制器芯片型号
	public int channelNumber; //A区通道字节码字节数目
	public byte[] switchs;//Switch读取字节码值
	public byte[] zoneControllerId;//Switch读取分区和Id


	public int pixelLength;//像素长度
	public String rgbOrder;//像素值顺序
	public String rowColumn;//行列
	public boolean highPwmFreqency;
	public boolean isGammaCorrectionOpen;//是否开启伽马校正
	public String lampName;
	public int sceneIndex;
	public int offFadeTime;
	public int onFadeTime;//开关渐变时间


	

	public String sceneName;//场景名字
	public byte[] deviceType; // 设备类型
	public byte[] desAddress; // 设备MAC地址


}
