/*
 * Inflates the on/off screen layout at full size and attaches nothing to it; the update and
 * updateOn hooks required by BaseFragment are empty, so refreshing this fragment changes nothing.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.wifirelay.R;

public class OnoffFragment extends BaseFragment {

    private static final String TAG = "OnoffFragment";

    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the container directly, so a non-null parent view is expected.
        mContext = container.getContext();
        // Inflated without a parent, so the layout params are set on the root view explicitly on
        // the next line.
        View sView = inflater.inflate(R.layout.fragment_onoff, null);
        sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(sView);
        return sView;
    }

    private void initView(View sView) {
    }

    @Override
    public void update() {

    }

    @Override
    public void updateOn() {

    }

    private void updateUI() {

    }
}
