/*
 * Defines the one-byte command codes and reply codes of the controller protocol. Codes in the
 * first block and in the unlabeled block after the queries all lie below 0x40, while every query
 * code is 0x4a or higher. Many queries sit exactly 0x40 above a setting code, such as total length
 * 0x2a and 0x6a, common pattern list 0x10 and 0x50, or multi-switch 0x0b and 0x4b. The command
 * codes are public static fields that are not final, so SkyDanceCmd compares cmdType against
 * whatever values they hold when a frame is built. The reply codes are final and run from 1 to 8.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.base.CmdContants;

import java.io.Serializable;

/**
 * Sky-Dance控制命令的常量
 */
 public class SkyDanceCmdContants extends CmdContants implements Serializable{

	private static final long serialVersionUID = 5275078871812723160L;
	
	/** A 区 下发命令**/
	// 1-5段1灯珠显示静态颜色
	public static byte CMD_CHANNEL_STATIC_COLOR_1_5 	= 0x01 ;
	// 8-24段1灯珠显示静态颜色
	public static byte CMD_CHANNEL_STATIC_COLOR_8_24 	= 0x02 ;
	// 1-24段RBG光效模式显示静态颜色
	public static byte CMD_COMMON_PATTERM 	            = 0x03 ;
	// SCENE_PATTERM
	public static byte CMD_SCENE_PATTERM 	            = 0x04 ;
	// 设置RBG数据的点控单循环模式
	public static byte CMD_MODE_SETTING 	            = 0x05 ;
	// 设置RGB、RGBW循环模式下播放速度
	public static byte CMD_SPEED_SETTING 	            = 0x06 ;
	// 设置RGB、RGBW循环模式下亮度
	public static byte CMD_BRIGNTNESS_SETTING 	        = 0x07 ;
	// 控制开关
	public static byte CMD_COLOR_SWITCH 	            = 0x08 ;
	// 设置RGB、RGBW模式下饱和度
	public static byte CMD_RGB_STATIC_COLOR_SATURATION_SETTING = 0x09 ;
	// 设置多开关状态
	public static byte CMD_MUTIL_SWITCH_SETTING 	    = 0x0b ;
	// 设置单灯开关状态
	public static byte CMD_SINGEL_SWITCH_SETTING 	    = 0x0a ;
	// 设置播放和暂停状态
	public static byte CMD_PLAY_STOP_STATE_SETTING 	    = 0x0c ;
	// 设置音乐
	public static byte CMD_MUSIC  	                    = 0x0e ;
	// 色温
	public static byte CMD_COLOR_TEMPERATURE 	        = 0x0d ;
	// 控制芯片地址码
	public static byte CMD_DMX_DECODE_ADDRESS_SETTING 	= 0x2d ;
	// 控制控制器网络中所有彩灯显示RGB顺序
	public static byte CMD_RGB_ORDER_SETTING 	        = 0x2c ;
	// 控制器中驱动芯片的选择
	public static byte CMD_SPI_CHIP_TYPE_SETTING 	    = 0x2b ;
	// 控制器中驱动像素的总长度
	public static byte CMD_TOTAL_LENGTH_SETTING 	    = 0x2a ;
	// 快捷设置RGB静态颜色组合
	public static byte CMD_RGB_STATIC_COLOR_COMBINATION_SETTING = 0x1a ;
	// 快捷设置RGB自定义动态效果颜色组合
	public static byte CMD_RGB_DYNAMIC_COLOR_COMBINATION_SETTING = 0x1b ;
	// 点控循环播放列表
	public static byte CMD_BIG_LOOP_PATTERM_LIST_SETTING 	    = 0x12 ;
	// 周期循环播放列表
	public static byte CMD_LOOP_PATTERM_LIST_SETTING 	      = 0x11 ;
	// 常用模式列表
	public static byte CMD_COMMON_PATTERM_LIST_SETTING 	  = 0x10 ;
	// 控制器通用参数设置
	public static byte CMD_CONTROLER_COMMON_PARAM_SETTING 	  = 0x20 ;
	// 下发塑性角度计算像素点亮灯颜色
	public static byte CMD_CUSTOM_PATTERM_COLOR_AND_TIME_SETTING = 0x1c ;
	// 控制RGB及RGB+W类灯具灯珠同步循环模式时间轴
	public static byte CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_SETTING = 0x21 ;
	// 控制某控制器下所有灯显示固定主题色
	public static byte CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_SETTING 	      = 0x24 ;
	// 控制器中设置RGB&RGBW灯效动态模式中灯单元色长
	public static byte CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_SETTING = 0x22 ;
	// 控制器中设置RGB&RGBW灯效动态模式中灯行程长度
	public static byte CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_SETTING       = 0x23 ;
	
	

	/** B 区 查询命令**/
	// 模式数据查询
	public static byte CMD_SCENE_QUERY 	            = 0x77 ;
	// 查询控制器类型和分区信息
	public static byte CMD_CONTROLLER_TYPE_AND_ZOME_QUERY 	            = 0x78 ;
	// 查询控制器名称和编号信息
	public static byte CMD_CONTROLLER_NUMBER_AND_NAME_QUERY 	            = 0x79 ;
    // 查询调光器LED灯组信息
    public static byte CMD_CONTROLLER_LAMP_PARAM_QUERY 	            = 0x73 ;
	// 查询控制器联网用户名及密码
	public static byte CMD_CONTROLLER_USERNAME_AND_PASSWORD_QUERY 	            = 0x72 ;
	// 查询DMX解码芯片地址
	public static byte CMD_DMX_DECODE_ADDRESS_QUERY 	            = 0x6d ;
	// 查询控制器网络中所有彩灯显示RGB顺序
	public static byte CMD_RGB_ORDER_QUERY 	            = 0x6c ;
	// 查询控制器中驱动芯片
	public static byte CMD_SPI_CHIP_TYPE_QUERY 	            = 0x6b ;
	// 查询控制器中驱动像素的总长度
	public static byte CMD_TOTAL_LENGTH_QUERY 	            = 0x6a ;
	// 查询定时器定时时间和定时状态
	public static byte CMD_PATTERM_TIMER_QUERY         = 0x7b;
	// （周期循环）查询循环播放列表
	public static byte CMD_LOOP_PATTERM_LIST_QUERY = 0x51 ;
	// （点控循环）查询循环播放列表
	public static byte CMD_BIG_LOOP_PATTERM_LIST_QUERY = 0x52 ;
	/**
	 * 127 is 0x7f, the largest value a signed Java byte can hold, so this is the top of the code
	 * range.
	 */
	public static byte CMD_CONTROLLER_CURRENT_PATTERN_STATUS_QUERY = 127;//控制器当前模式状态
	/**
	 * The single- and multi-switch queries are 0x40 above their setting codes 0x0a and 0x0b.
	 */
	public static byte CMD_SINGEL_SWITCH_QUERY           = 0x4a;
	/**
	 * SkyDanceCmd sends this code with the all-zones mask 0xFFFF and a zeroed middle device-type
	 * byte, unlike the single-switch query.
	 */
	public static byte CMD_MUTIL_SWITCH_QUERY       = 0x4b;
	// 查询某种模式
	public static byte CMD_COMMON_PATTERM_LIST_QUERY 	    = 0x50 ;
	// 查询控制器通用参数
	public static byte CMD_CONTROLER_COMMON_PARAM_QUERY 	    = 0x60 ;
	// 查询自定义计算像素亮灯颜色
	public static byte CMD_CUSTOM_PATTERM_COLOR_AND_TIME_QUERY = 0x5c ;
	// 查询RGB和RGB+w单色灯动态模式列表
	public static byte CMD_RGB_DYNAMIC_COLOR_COMBINATION_QUERY = 0x5b ;
	// 查询RGB和RGB+W单色灯静态色组合列表
	public static byte CMD_RGB_STATIC_COLOR_COMBINATION_QUERY = 0x5a ;
	// 查询同步循环模式时间轴
	public static byte CMD_RBG_SYNCHRONOUS_PATTERM_BASE_TIMELINE_QUERY = 0x61 ;
	// 查询设置灯组同步主题色
	public static byte CMD_RGBm_DYNAMIC_PATTERM_BACKGROUND_QUERY 	    = 0x64 ;
	// 查询设置灯组灯单元色长
	public static byte CMD_RGBm_DYNAMIC_PATTERM_UNIT_COLOR_LENGTH_QUERY 	    = 0x62 ;
	// 查询设置灯组灯行程
	public static byte CMD_RGBm_DYNAMIC_PATTERM_TRIP_LENGTH_QUERY 	    = 0x63 ;


	/**
	 * Setting codes for these controller parameters. Timer, scene, type and zone, number and name,
	 * and username and password each have a query code 0x40 higher above; 0x3a has no counterpart
	 * at 0x7a.
	 */
	public static byte CMD_CONRECT_CLOCK_SETTING     = 0x3a ;
	public static byte CMD_PATTERM_TIMER_SETTING = 0x3b ;
	public static byte CMD_SCENE_SETTING 	            = 0x37 ;
	public static byte CMD_CONTROLLER_TYPE_AND_ZOME_SETTING 	            = 0x38 ;
	public static byte CMD_CONTROLLER_NUMBER_AND_NAME_SETTING 	            = 0x39 ;
	public static byte CMD_CONTROLLER_USERNAME_AND_PASSWORD_SETTING 	            = 0x32 ;
	public static byte CMD_CONTROLLER_DELETE_LAMP 	            = 0x34 ;
	public static byte CMD_MATH 	            = 0x30 ;

	//////////////////////////////////////////////////////////
	//////////////  回复码		//////////////
	//////////////////////////////////////////////////////////
	public static final byte ALREADY_MAX = 3 ; 
	public static final byte ALREADY_MIN = 4; 
	public static final byte FAIL_AS_CONTROLLER_CLOSED = 2;
	/**
	 * A reply of 1 signals success; codes 2 to 8 name the reason a command was refused.
	 */
	public static final byte SUCCESS = 1;
	public static final byte WRONG_VALUE = 0x5;

	public static final byte WRONG_STATE = 0x6;//状态错误
	public static final byte COMNAND_NOT_SUPPORT = 0x7;//不能识别的命令码
	public static final byte DEVICE_NOT_SUPPORT = 0x8;//不能识别的设备号
}
