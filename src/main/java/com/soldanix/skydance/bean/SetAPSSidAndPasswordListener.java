/*
 * Called on APSettingMgr's worker thread after the access-point commands are sent.
 */
package com.soldanix.skydance.bean;

public interface SetAPSSidAndPasswordListener {
    void onSetAPSSidAndPasswordCallback();
}
