/*
 * Groups process-wide mutable static fields. Apart from the empty colorMap and the false flags,
 * this class sets none of them, so their values depend on other code writing them.
 */
package com.soldanix.skydance.bean;

import com.soldanix.entity.ModeDialogSingleGridViewItemEntity;

import java.util.HashMap;
import java.util.List;

public class SkyDanceResponsedDataUtils {
    public static int zoneId;//分区
    public static String ip;//IP地址
    public static byte[] desAddress;//MAC地址
    public static String sendFrameData;//控制器网络发送数据帧数据

    public static int loopCurrentId;
    public static HashMap<String, int[][]> colorMap = new HashMap<>();
    public static List<ModeDialogSingleGridViewItemEntity> customChannelColorlist;//Honor里面A分区用到的数据

    //单色模式A分区
    public static int step1;
    public static int step2;
    public static int step3;
    public static int step4;

    //Honor自定义模式组合数据
    public static int frameCountMax;
    public static int frameCount;

    public static int count;

    /**
     * The four flags start false and stay false until other code sets them.
     */
    public static boolean modeOneDataIsQuerySuccess = false;
    public static boolean modeTwoDataIsQuerySuccess = false;
    public static boolean modeThreeDataIsQuerySuccess = false;
    public static boolean modeFourDataIsQuerySuccess = false;
}
