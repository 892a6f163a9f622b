/*
 * Collects plain literal constants: four numbered style codes, a minimum brightness value, string
 * keys for cached scene, color, mode, group, zone and network settings, and a cache directory
 * path.
 */
package com.soldanix.wifi.ap;

public class Constant {
	
	/**
	 * Style codes run 1 to 4 without gaps and form their own set, separate from the
	 * CmdConstant.TYPE_* control codes even though both start at 1.
	 */
	public static final int STYLE_JUMP = 1;
	public static final int STYLE_GRADUAL =2;
	public static final int STYLE_STROBE  =3;
	public static final int STYLE_FADEIN = 4;
	
	public static final int BRIGHT_MIN =12;

	/**
	 * Several keys end in an underscore (SCENE_CACHE, COLOREDIT_W, GROUP_STATUS_INDEX, the ZONE_*
	 * keys, PREF_CACHE) and so are prefixes rather than whole keys; the numbered names scene1 to
	 * scene4 and group1 to group3 are complete values.
	 */
	public static  final String SCENE_CACHE = "SCENE_NAME_";
	public static final String SCENE_NAME1 = "scene1";
	public static final String SCENE_NAME2 = "scene2";
	public static final String SCENE_NAME3 = "scene3";
	public static final String SCENE_NAME4 = "scene4";
	
	public static final String COLOR_CACHE = "mode";
	public static final String COLOR_ITEM = "colorItem";
	public static final String COLOR_SIZE = "colorSize";
	public static final String COLOREDIT_W = "colorEdit_w_";
	public static final String WIFI_NAME = "WIFI_NAME";
	
	public static final String MODE_SELECT = "MODE_SELECT";
	public static final String MODE_STYLE ="MODE_STYLE";
	public static final String MODE_SPEED ="MODE_SPEED";
	public static final String MODE_WHITE = "MODE_WHITE";
	public static final String MODE_BRIGHT = "MODE_BRIGHT";
	public static final String LOOP_STATUS = "LOOP_STATUS";
	
	public static final String GROUP_STATUS_INDEX = "group_isUsing_";
	public static final String NETWORK = "network";

	public static final String ZONE_TYPE = "ZONE_TYPE_";
	public static final String ZONE_STATUS_INDEX = "ZONE_STATUS_";
	public static final String ZONE_NAME_INDEX = "ZONE_NAME_";
	public static final String ZONE = "ZONE_";
	
	public static final String PREF_GROUP1 = "group1";
	public static final String PREF_GROUP2 = "group2";
	public static final String PREF_GROUP3 = "group3";
	public static final String PREF_CACHE = "pref_";
	/**
	 * The path has no leading slash, so used as a java.io path it resolves against the process
	 * working directory, not the filesystem root.
	 */
	public static final String CACHE_PATH = "mnt/sdcard/LxCache";
}
