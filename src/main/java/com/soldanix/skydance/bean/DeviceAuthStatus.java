/*
 * Permission levels, declared from lowest ordinal (Unknown) to highest (SuperUser).
 */
package com.soldanix.skydance.bean;

/**
 * 设备权限等级
 */

public enum DeviceAuthStatus {
    Unknown,
    NormalUser,
    AdvanceUser,
    SuperUser
}
