/*
 * Marks which command step APSettingMgr is in, which decides how replies are parsed.
 */
package com.soldanix.skydance.bean;

enum APSettingAction {
    none, ScanWifi, changeSSIDAndPwd
}
