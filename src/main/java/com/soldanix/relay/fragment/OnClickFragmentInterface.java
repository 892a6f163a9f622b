/*
 * Callback through which a fragment hands a clicked light to its host activity.
 */
package com.soldanix.relay.fragment;

import com.soldanix.relay.model.Light;

public interface OnClickFragmentInterface {

    void onClick(Light light);
}
