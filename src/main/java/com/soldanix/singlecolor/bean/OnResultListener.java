package com.soldanix.singlecolor.bean;

import android.R;

import java.util.List;

/**
 * Callbacks for found lamps and an established connection.
 */
public interface OnResultListener {
	
	void onLampFound(List<R.integer> ids, List<R.integer> groups);
	void onConnection();
}
