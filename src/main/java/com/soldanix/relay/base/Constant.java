/*
 * App-wide values: storage paths fixed once, at class load, from the external storage directory,
 * plus mutable static fields for lock state and scene selection that any class can read or change.
 */
package com.soldanix.relay.base;

import android.os.Environment;

/**
 * 定义了APP使用的各种变量
 *
 *
 */
public class Constant {

	public static int signature=0;//设置的门锁信号的值
	public static boolean  on=false;//门锁开启态
	public static boolean isHome=false;//标记使用的是在家还是离家
	public static int mode=0;//场景模式
	public static String actToFraKey = "actToFraKey";//通讯的key
	public static String sceneCodeKeyName = "code";//场景code
	public static int sceneCode = 101;//场景code
	public static String sceneKey = "sceneKey";//场景通讯
	public static final String DOCUMENT_NAME = "Android";//图片等缓存的文件夹名称



	//场景选择页常量
	public static int pickerWH = 48;//选择列表界面宽度dp

	/**
	 * DOCUMENT_ERROR resolves to this same folder, and DOCUMENT_IMAGE is this path plus a slash,
	 * so corp.png sits directly inside it.
	 */
	public static final String DOCUMENT_ROOT =
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOCUMENT_NAME;//存放图片的文件夹
	public static final String DOCUMENT_ERROR=
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOCUMENT_NAME;//存放异常的文件夹
	public static final String DOCUMENT_IMAGE =
			DOCUMENT_ROOT + "/";
	public static final String DOCUMENT_ERRORLOG=DOCUMENT_ROOT+"/errorlog/";
	public static final String DOCUMENT_CORP_NAME =
			DOCUMENT_IMAGE + "corp.png";
	public static int close = 1 ;//关闭门锁，1代表锁定
}
