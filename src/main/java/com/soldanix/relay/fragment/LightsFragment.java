/*
 * Shows the shared light list from ApplicationUtil.mLight in a LightsRecyclerView, with a footer
 * that holds add and delete buttons and a translucent overlay shown while ApplicationUtil.mIsOn is
 * false. update() copies the shared list into the view and resets the footer and overlay; the
 * views must already exist, so it is called after initView. Adding is a two-step handshake:
 * addLight builds a Light and its SkyDanceController, attaches it to the current parent controller
 * and sends a zone-add command, keeping the light pending. When addSuccess is called later, it
 * appends that light and scrolls to it. Clicks on lights that are on are passed to the host
 * activity through OnClickFragmentInterface.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.view.LightsRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;

public class LightsFragment extends BaseFragment {

    private static final String TAG = "LightsFragment";

    private Context mContext;
    private TitleView mTitleView;

    private LightsRecyclerView mView;

    private SwipeRefreshLayout mSwiperefresh;
    /**
     * Points to the same list object as ApplicationUtil.mLight, so adding here also changes the
     * shared list.
     */
    private List<Light> mLights;

    private View mViewAddRoot;
    private View mViewAdd;
    private View mViewSub;
    private View mViewAddLL;
    private View mViewAddNull;
    /**
     * Set once by the footer's layout listener and used as the scroll offset in addSuccess; it
     * stays 0 until that first layout.
     */
    private int mAddViewHeight;
    private View mTranslucentView; //半透明对象
    private CustomProgressDialog mConnectingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the container directly, so this expects a non-null parent view.
        mContext = container.getContext();
        View sView = inflater.inflate(R.layout.fragment_lights, container, false);
        sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(sView);
        // Runs after initView so update can fill the list view and footer that now exist.
        update();
        return sView;
    }

    @Override
    public void update() {
        mLights = ApplicationUtil.mLight;
        if (mView != null) {
            mView.setData(mLights);
        }
        resetAddView();
        updateOn();
    }

    private void resetAddView() {
        // Before initView has run there is no footer, so nothing changes.
        if (mViewAddLL != null) {
            // The add button stays visible while there is no list yet or it has fewer than
            // ApplicationUtil.maxLight entries, and is hidden once that limit is reached.
            if (mLights == null || mLights.size() < ApplicationUtil.maxLight) {
                mViewAdd.setVisibility(View.VISIBLE);
                mViewAddLL.setVisibility(View.VISIBLE);
            } else {
                mViewAdd.setVisibility(View.GONE);
                mViewAddLL.setVisibility(View.GONE);
            }
            if (mView != null) {
                mView.setData(mLights);
            }
        }
    }

    @Override
    public void updateOn() {
        // Returns early when called before the view is created.
        if (mTranslucentView == null) {
            return;
        }
        // The overlay covers the list while the lights are off, and is removed once they are on.
        if (!ApplicationUtil.mIsOn) {
            mTranslucentView.setVisibility(View.VISIBLE);
        } else {
            mTranslucentView.setVisibility(View.GONE);
        }
    }

    private void updateUI() {
    }

    /**
     * Reuses a given view, or inflates a new footer with no parent; that is why full-width layout
     * params are set on it here.
     */
    private View createAddView(View preView) {
        if (preView == null) {
            preView = getActivity().getLayoutInflater().inflate(R.layout.view_addview, null);
            preView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return preView;
    }

    private void initView(View sView) {
        mTitleView = (TitleView) sView.findViewById(R.id.fragment_lights_titleview);
        mTitleView.setOnRightImageClickListener(onEditListener);

        View footerView = createAddView(null);

        mViewAddRoot = footerView.findViewById(R.id.fragment_lights_add_root);
        mViewAdd = footerView.findViewById(R.id.fragment_lights_add);
        mViewSub = footerView.findViewById(R.id.fragment_lights_sub);
        mViewAddLL = footerView.findViewById(R.id.fragment_lights_add_ll);
        mViewAdd.setOnClickListener(addListener);
        mViewSub.setOnClickListener(subListener);

        mView = (LightsRecyclerView) sView.findViewById(R.id.fragment_lights_recycler);
        mView.setOnClickItemListener(onClickItemListener);
        // The footer sits after the last light, so the add and delete buttons scroll with the
        // list.
        mView.setFooterView(footerView);

        mTranslucentView = sView.findViewById(R.id.fragment_lights_translucent);

        mSwiperefresh = (SwipeRefreshLayout) sView.findViewById(R.id.fragment_lights_swiperefresh);
        // Sets the refresh spinner's end offset to 800 px without scaling, and swiping stays
        // disabled just below.
        mSwiperefresh.setProgressViewEndTarget(false,800);
        mSwiperefresh.setEnabled(false);
        mSwiperefresh.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // The footer height can only be set once a layout pass has happened, so this is deferred
        // to the listener.
        mViewAddRoot.addOnLayoutChangeListener(addOnLayoutChangeListener);
    }

    // Height of the add view for a given width (2:3 ratio)
    private int getH(int width) {
        // Integer division truncates, e.g. width 301 gives 602 / 3 = 200.
        return width * 2 / 3;
    }

    private View.OnLayoutChangeListener addOnLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removes itself first, because setLayoutParams below starts another layout pass that
            // would call it again.
            mViewAddRoot.removeOnLayoutChangeListener(this);
            ViewGroup.LayoutParams lp = mViewAddRoot.getLayoutParams();
            // Uses the screen width minus recycler padding on both sides, then halves it; e.g.
            // 1080 px with 24 px padding gives 1032 / 2 = 516, and a height of 344.
            int sw = (int) (ScreenUtils.getScreenWidth(mContext) - 2 * getResources().getDimension(R.dimen.recycler_padding));
            sw = sw / 2;
            mAddViewHeight = getH(sw);
            lp.height = mAddViewHeight;
            mViewAddRoot.setLayoutParams(lp);
        }
    };

    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addLight();

        }
    };

    private View.OnClickListener subListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaves deletion to the list view; the footer is reset afterwards in onClickDel.
            mView.setDel();
        }
    };

    /**
     * Non-null from a sent add command until addSuccess; while set, addLight refuses to start
     * another add.
     */
    Light lightPre = null;

    private void addLight() {
        if (lightPre != null) {
            Log.e(TAG, "正在添加,请稍后!");
            return;
        }

        mView.getAdapter();
        // Creates the list and publishes it back to ApplicationUtil so other readers see the same
        // list the new light will join.
        if (mLights == null) {
            mLights = new ArrayList<>();
            ApplicationUtil.mLight = mLights;
        }

        Light light = new Light();


        // A new light starts at full levels and pure red (255, 0, 0).
        light.setProgress(100);
        light.setProgressRGB(100);
        light.setProgressCCT(100);
        light.setProgressW(100);
        light.setWw(100);

        light.setRed(255);
        light.setGreen(0);
        light.setBlue(0);

        SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo();
        // Zone numbers are 1-based: a zone index of 2 gives "Zone 3" and zoneId 3, and the add
        // command below gets zoneId - 1, which is 2 again.
        int zone = CmdTask.getInstance().getZoneIndex(true) + 1;
        deviceInfo.lampName = "Zone " + zone;
        deviceInfo.zoneControllerId = new byte[]{0x00, 0x00};
        deviceInfo.ip = SkyDanceResponsedDataUtils.ip;
        // The type is read before setType below assigns Dimmer, so it is the Light's initial type.
        deviceInfo.deviceType = IndexDataUtil.getDeviceType(light.getType());

        deviceInfo.zoneId = zone;
        SkyDanceController controller = new SkyDanceController(deviceInfo);

        // When controllers exist, the new controller is linked to the one at controllersIndex: as
        // its parent, through its command builder, and in its subDevices list.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            controller.ParentDevice = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            controller.cmdBuilder.ParentCmdBuilder = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).cmdBuilder;
            ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).subDevices.add(controller);
        }
        light.setZoneId(zone);
        light.setController(controller);

        light.setName(deviceInfo.lampName);
        light.setType(LightEnum.Dimmer);

        // lightPre is set and the progress dialog is shown only when the add command was sent; on
        // failure nothing is kept (the new controller leaves its parent again), and the user can
        // try again.
        if (CmdTask.getInstance().setControllerZoneAdd(light.getController(), deviceInfo.zoneId - 1)) {
            lightPre = light;
            // The dialog is created on the first add and reused after that.
            if (mConnectingDialog == null) {
                mConnectingDialog = CustomProgressDialog.show(mContext, true, mContext.getResources().getString(R.string.connecting));
                mConnectingDialog.show();
            } else {
                mConnectingDialog.show();
            }
        } else if (controller.ParentDevice != null) {
            controller.ParentDevice.subDevices.remove(controller);
        }
    }

    /**
     * Called from outside when the add is confirmed; without a pending light it only closes the
     * dialog.
     */
    public void addSuccess() {
        if (mConnectingDialog != null) {
            mConnectingDialog.dismiss();
        }
        if (lightPre != null) {
            mLights.add(lightPre);
            mView.setData(mLights);
            // Passes the new size, one past the added light's index, together with the footer
            // height.
            mView.moveToPosition(mLights.size(), mAddViewHeight);
            // Recomputes the add button, so it disappears when this light reaches the limit.
            resetAddView();
            // Clearing the pending light lets the next addLight call proceed.
            lightPre = null;
        }
    }

    private TitleView.OnRightImageClickListener onEditListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View v) {
            // The edit screen opens only while the lights are on.
            if (ApplicationUtil.mIsOn) {
                Intent intent = new Intent(mContext, EditLightActivity.class);
                startActivity(intent);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((HomeActivity) getActivity()).onRefresh();
            mSwiperefresh.setRefreshing(false);
        }
    };


    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Removes itself on the first layout pass and does nothing else.
            mSwiperefresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private LightsRecyclerView.OnClickItemListener onClickItemListener = new LightsRecyclerView.OnClickItemListener() {
        @Override
        public void onClickItem(int position) {
            // The position indexes mLights directly; lights that are off ignore clicks.
            Light light = mLights.get(position);
            if (light.isOn()) {
                onJump(light);
            }
        }

        @Override
        public void onClickDel(int position) {
            // After a delete the count may be below the limit again, so the add button is
            // re-evaluated.
            resetAddView();
        }
    };


    private void onJump(Light light) {
        // If the host activity does not implement the interface, the click is dropped.
        if (getActivity() instanceof OnClickFragmentInterface) {
            ((OnClickFragmentInterface) getActivity()).onClick(light);
        }
    }
}
