/*
 * Holds one static, mutable map from an int key to a byte frame, shared process-wide and initially
 * empty.
 */
package com.soldanix.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 维护着一个设备号映射机器码的静态Map
 * 机器码：设备固定的发送帧，用于修改设备号时使用
 */

public class DeviceConstant {
    public static Map<Integer, byte[]> deviceTypeMap = new HashMap<>();
}
