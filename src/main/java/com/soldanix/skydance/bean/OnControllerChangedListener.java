/*
 * Callback handed the full SkyDanceController list in a single call.
 */
package com.soldanix.skydance.bean;

import java.util.List;

public interface OnControllerChangedListener {
    void onControllerListChanged(List<SkyDanceController> controllerList);
}
