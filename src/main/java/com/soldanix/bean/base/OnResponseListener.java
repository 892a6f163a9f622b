/*
 * Callback that takes one parsed Response with its sender's address.
 */
package com.soldanix.bean.base;

public interface OnResponseListener {
    void onResponse(Response response);
}
