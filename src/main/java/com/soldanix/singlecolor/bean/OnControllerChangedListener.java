/*
 * Callback taking a controller list; SingleColorNetManager.startScan stores one.
 */
package com.soldanix.singlecolor.bean;

import java.util.List;

public interface OnControllerChangedListener {
	void onControllerListChanged(List<SingleColorController> list);
}
