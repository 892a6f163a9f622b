/*
 * Callback for found lamp ids with groups, and a connection event.
 */
package com.soldanix.singlecolor.bean;

import java.util.List;

public interface OnResultListener {
	
	void onLampFound(List<Integer> ids, List<Integer> groups);
	void onConnection();
}
