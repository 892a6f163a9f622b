/*
 * Settings screen for the relay controllers. It binds six rows of its layout to click handlers
 * that show confirm or edit dialogs, open EditLightActivity, or send commands through the CmdTask
 * singleton. All controller handling works on the shared static ApplicationUtil.controllersList
 * and controllersIndex. A select tap trims that list to the current controller and starts a scan;
 * the scan callback appends newly found controllers and fills the bottom dialog; picking an entry
 * releases the rest, puts the choice at slot 0 and reconnects it through ConnectionManager.
 * onCreateView must run before any handler, because it sets mContext and uiHandler.
 */
package com.soldanix.relay.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilObjectToSharedPreferences;
import com.soldanix.relay.view.dialog.DialogBottom;
import com.soldanix.relay.view.dialog.DialogFragmentEditWiFi;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.SetAPSSidAndPasswordListener;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingFragment extends BaseFragment {
    private static final String TAG = "SettingFragment";
    /**
     * Taken from the container in onCreateView; the dialogs cast it to Activity to get the
     * fragment manager, so the container's context has to be an Activity.
     */
    private Context mContext;
    private View mTranslucentView;// 不可点击时的半透明view
    private DialogFragmentLeftRight mDialogFragmentLeftRight;
    private DialogBottom mDialogBottom;// 选择控制器
    /**
     * Built in onCreateView; the SSID/password callback posts its toast here so the Toast is made
     * on the thread that created the view.
     */
    private Handler uiHandler;

    // 手动连接WiFi
    View.OnClickListener connectWifiOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming this dialog goes to connectConnectListener, which dismisses it and then
            // asks the host to do the WiFi step.
            new DialogFragmentOK().show(((Activity) mContext).getFragmentManager(), TAG, connectConnectListener, getResources().getString(R.string.please_make_wifi_ok));
        }
    };
    DialogFragmentOK.DialogFragmentLeftRightListener connectConnectListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
            ((HomeActivity) getActivity()).setWiFi();
        }
    };

    // 直连设备
    View.OnClickListener directConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DialogFragmentOK().show(((Activity) mContext).getFragmentManager(), TAG, directConnectListener, getResources().getString(R.string.please_make_wifi_ok));
        }
    };
    /**
     * Only dismisses the dialog; changeWifiOnClickListener reuses it for its hint dialog when not
     * in direct-device mode.
     */
    DialogFragmentOK.DialogFragmentLeftRightListener directConnectListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };

    // 编辑灯条类型
    View.OnClickListener editTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(mContext, EditLightActivity.class);
            startActivity(in);
        }
    };

    // 修改WiFi名称和密码
    View.OnClickListener changeWifiOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only in direct-device mode is the edit dialog shown; otherwise a hint dialog with
            // please_make_wifi_ok_2 appears instead.
            if (ApplicationUtil.mIsDirectDevice) {
                // Stays null when there are no controllers, so the edit dialog opens with no
                // prefilled name.
                String SSID = null;
                if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
                    // Assumes controllersIndex is within the list whenever the list is non-empty;
                    // an out-of-range index throws here.
                    SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                    SSID = controller.getDeviceInfo().ssid;
                }
                new DialogFragmentEditWiFi().show(((Activity) mContext).getFragmentManager(), TAG, editWiFiListener, SSID);

            } else {
                new DialogFragmentOK().show(((Activity) mContext).getFragmentManager(), TAG, directConnectListener, getResources().getString(R.string.please_make_wifi_ok_2));
            }

        }
    };
    private DialogFragmentEditWiFi.DialogFragmentLeftRightListener editWiFiListener = new DialogFragmentEditWiFi.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialogFragment, String SSID, String password) {
            // A null or empty SSID shows a toast and leaves the dialog open; a null password
            // becomes "" so the command always gets a string.
            if (SSID != null && SSID.length() > 0) {
                if (password == null) {
                    password = "";
                }
                // The outcome comes back through setAPSSidAndPasswordListener, which only shows a
                // toast.
                CmdTask.getInstance().changeSSIDAndPwd(SSID, password, setAPSSidAndPasswordListener);
                dialogFragment.dismiss();
            } else {
                // SSID太短
                Toast.makeText(mContext, getResources().getString(R.string.user_ssid_length), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onClickRight(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };
    private SetAPSSidAndPasswordListener setAPSSidAndPasswordListener = new SetAPSSidAndPasswordListener() {
        @Override
        public void onSetAPSSidAndPasswordCallback() {
            // Posted to uiHandler so the toast is made on the thread that created the view,
            // whatever thread fires the callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getResources().getString(R.string.set_ssid_and_password), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    // 恢复WiFi出厂设置
    View.OnClickListener restoreWifiOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A local DialogFragmentLeftRight2, separate from the field of a similar name; its
            // left and right buttons are relabelled yes and no.
            DialogFragmentLeftRight2 mDialogFragmentLeftRight = new DialogFragmentLeftRight2();
            mDialogFragmentLeftRight.show(((Activity) mContext).getFragmentManager(), TAG, restoreWifiListener, getResources().getString(R.string.restore_wifi_ok));
            mDialogFragmentLeftRight.setLeftText(getResources().getString(R.string.yes));
            mDialogFragmentLeftRight.setRightText(getResources().getString(R.string.no));
        }
    };
    DialogFragmentLeftRight2.DialogFragmentLeftRightListener restoreWifiListener = new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialogFragment) {
            // 重置WiFi
            CmdTask.getInstance().resetWifi();
            dialogFragment.dismiss();
        }

        @Override
        public void onClickRight(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };

    // 选择控制器
    private boolean mIsScaning;
    /**
     * 10 * 1000 = 10000 ms, after which mIsScaning is reset even if no callback came.
     */
    private int SCAN_TIME_OUT = 10 * 1000;// 扫描超时时间
    View.OnClickListener selectControllerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog each tap replaces the field, so the scan callback and bottomListener
            // work on the one now shown.
            mDialogBottom = new DialogBottom(mContext, bottomListener);

            //如果有连接就只列出当前连接的
            try {
                // If controllersIndex is out of range, get throws, the catch only logs it, and the
                // list is left as it was.
                SkyDanceController skyDanceControllerOld = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                if (skyDanceControllerOld != null && ApplicationUtil.controllersList.size() > 0) {
                    int size = ApplicationUtil.controllersList.size();
                    // Walks backwards so removing slot i does not shift slots still to visit; e.g.
                    // [A, B, C] with index 1 keeps only B.
                    for (int i = size - 1; i >= 0; i--) {
                        SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                        if (!skyDanceControllerOld.equals(skyDanceController)) {
                            skyDanceController.release();
                            ApplicationUtil.controllersList.remove(i);
                        }
                    }
                }else if(skyDanceControllerOld==null){
                    Log.e(TAG, "ApplicationUtil.controllersList已清除" );
                    ApplicationUtil.controllersList.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows an empty dialog first; names arrive once the scan callback fills the list.
            mDialogBottom.setButtonText(new ArrayList<String>());
            mDialogBottom.show();
            if (!mIsScaning) {
                // 标记为正在扫描控制器
                mIsScaning = true;
                // 超时后重置mIsScaning
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsScaning = false;
                    }
                }, SCAN_TIME_OUT);
                Log.e(TAG, "开始扫描");
                CmdTask.getInstance().scanController(controllerChangedListener, true);
            } else {
                Log.e(TAG, "正在扫描");
            }
        }
    };
    // 扫描到控制器
    OnControllerChangedListener controllerChangedListener = new OnControllerChangedListener() {
        @Override
        public void onControllerListChanged(List<SkyDanceController> controllerList) {
            {
                // A null or empty result leaves the list unchanged, but the flag is still cleared
                // at the end.
                if (controllerList != null && controllerList.size() > 0) {


                    //删除所有连接的
                    for (int i = ApplicationUtil.controllersList.size() - 1; i >= 0; i--) {
                        if (i != ApplicationUtil.controllersIndex) {
                            SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                            skyDanceController.release();
                            while (skyDanceController.isConnected()) {
                                // 断开连接
                                try {
                                    Log.e(TAG, "未释放");
                                    skyDanceController.release();
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ApplicationUtil.controllersList.remove(i);
                        }
                    }


                    // 把扫描到的列表，和需要连接的列表做对比，如果有一样的就不添加
                    ApplicationUtil.controllersIndex = 0;// 找到的索引
                    SkyDanceController skyDanceControllerOld = null;
                    try {
                        //如果已经有连接
                        if (ApplicationUtil.controllersIndex < ApplicationUtil.controllersList.size()) {
                            skyDanceControllerOld = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < controllerList.size(); i++) {
                        SkyDanceController skyDanceControllerNew = controllerList.get(i);
                        String mac = skyDanceControllerNew.getDeviceInfo().mac;
                        Log.e(TAG, "扫描到:" + mac + " " + skyDanceControllerNew.getDeviceInfo().ssid);
                        // Entries with no MAC are never added.
                        if (mac != null) {
                            boolean isAdd = true;
                            // 遍历已经连接的列表，如果有一样的就不添加返回false不添加
                            if (skyDanceControllerOld == null) {
                                isAdd = true;
                            } else if (mac.equals(skyDanceControllerOld.getDeviceInfo().mac)) {
                                isAdd = false;
                            }
                            if (isAdd) {
                                ApplicationUtil.controllersList.add(skyDanceControllerNew);
                                Log.e(TAG, "添加到list:" + ApplicationUtil.controllersList.size());
                            }

                        }
                    }
                    // Names are applied 100 ms later on the fragment's handler, and only if the
                    // dialog is still showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<String> nameList = getControllerName();
                            if (mDialogBottom != null && mDialogBottom.isShowing()) {
                                Log.e(TAG, "已添加" + nameList.size());
                                mDialogBottom.setButtonText(nameList);
                            } else {
                                Log.e(TAG, "已经关闭");
                            }

                        }
                    }, 100);
                }
            }
            mIsScaning = false;
        }
    };
    /**
     * Bound to the looper of the thread that builds the fragment; used for the scan timeout, the
     * delayed name refresh and the post-connect query.
     */
    private Handler handler = new Handler();
    private DialogBottom.DialogClickListener bottomListener = new DialogBottom.DialogClickListener() {
        @Override
        public void onClick(int index) {
            // Entry n above 0 maps to controllersList.get(n - 1), e.g. entry 2 picks slot 1; entry
            // 0 takes the else branch.
            mDialogBottom.dismiss();
            if (index > 0) {
                final SkyDanceController skyDanceControllerNew = ApplicationUtil.controllersList.get(index - 1);
                try {
                    SkyDanceController skyDanceControllerOld = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);

                    // Blocks this thread, releasing every 50 ms, until the old controller reports
                    // disconnected.
                    if (!skyDanceControllerOld.equals(skyDanceControllerNew)) {
                        skyDanceControllerOld.release();
                        while (skyDanceControllerOld.isConnected()) {
                            // 断开连接
                            try {
                                Log.e(TAG, "未释放skyDanceControllerOld");
                                skyDanceControllerOld.release();
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //删除所有连接的
                try {
                    int size = ApplicationUtil.controllersList.size();
                    if (size > 0) {
                        // Removes every controller but the selected one, from the end, so that the
                        // selected one is left alone at slot 0.
                        for (int i = size - 1; i >= 0; i--) {
                            SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                            if (!skyDanceController.equals(skyDanceControllerNew)) {
                                while (skyDanceController.isConnected()) {
                                    // 断开连接
                                    try {
                                        Log.e(TAG, "未释放controller");
                                        skyDanceController.release();
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // remove(Object) drops the first equal element, so the selected
                                // controller is never removed here.
                                ApplicationUtil.controllersList.remove(skyDanceController);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // 选中的连接项
                ApplicationUtil.controllersIndex = 0;
                // Relies on the pruning leaving at least one entry; slot 0 is overwritten with the
                // selected controller.
                ApplicationUtil.controllersList.set(ApplicationUtil.controllersIndex, skyDanceControllerNew);

                // Marks the manager disconnected before asking it to reconnect to the new
                // controller.
                ConnectionManager.getInstance().setConnected(false);
                final SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);


                ConnectionManager.getInstance().reConnect(skyDanceController);


                // Polls every 100 ms on a thread of its own, so the screen does not freeze; after
                // 3000 ms it reconnects on every poll, giving up after six more tries, so the wait
                // is about 3.6 s.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long now = Calendar.getInstance().getTimeInMillis();
                        // Pre-decremented counter: 5, 4, 3, 2, 1, 0 pass and -1 breaks, so six
                        // reconnects once past 3000 ms.
                        int connectTimeOut = 5;
                        while (!skyDanceController.isConnected()) {
                            try {
                                Log.e(TAG, "连接中，请稍等!");
                                Thread.sleep(100);
                                long time = Calendar.getInstance().getTimeInMillis();
                                // now is fixed when the thread starts, so once 3000 ms pass every
                                // 100 ms poll reconnects.
                                if (time - now > 3000) {
                                    Log.e(TAG, "连接,，请稍等!");
                                    ConnectionManager.getInstance().reConnect(skyDanceController);
                                    // 重连次数用完后放弃连接
                                    if (--connectTimeOut < 0) {
                                        Log.e(TAG, "连接,，中断!");
                                        break;
                                    }

                                }

                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop keeps polling.
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the connection succeeded, back on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConnectionManager.getInstance().queryControllerNumberAndName(true, 0);
                            }
                        });
                    }
                }).start();
            } else{
                // 释放除当前连接外的所有控制器
                try {
                    // Entry 0 keeps only the current controller and resets the index; e.g. [A, B,
                    // C] with index 1 becomes [B] with index 0.
                    int size = ApplicationUtil.controllersList.size();
                    if (size > 0) {
                        for (int i = size - 1; i >= 0; i--) {
                            if (i != ApplicationUtil.controllersIndex) {
                                SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                                skyDanceController.release();
                                ApplicationUtil.controllersList.remove(i);
                            }
                        }
                    }
                    ApplicationUtil.controllersIndex=0;
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container must be non-null here; the view is inflated without a root.
        mContext = container.getContext();
        uiHandler = new Handler();
        // With a null root the layout's own parameters are dropped, so MATCH_PARENT is set by hand
        // on the next line.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);

        // Called after initView so the overlay view exists when visibility is applied.
        updateOn();
        return view;
    }

    @Override
    public void updateOn() {
        // The null check covers calls made before onCreateView has run.
        if (mTranslucentView != null) {
            if (ApplicationUtil.mIsOn) {
                mTranslucentView.setVisibility(View.GONE);
            } else {
                mTranslucentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView(View view) {

        mTranslucentView = view.findViewById(R.id.fragment_setting_translucent);

        view.findViewById(R.id.fragment_setting_connect_wifi).setOnClickListener(connectWifiOnClickListener);

        view.findViewById(R.id.fragment_setting_direct_connect).setOnClickListener(directConnectOnClickListener);

        view.findViewById(R.id.fragment_setting_edit_type).setOnClickListener(editTypeOnClickListener);

        view.findViewById(R.id.fragment_setting_change_wifi).setOnClickListener(changeWifiOnClickListener);

        view.findViewById(R.id.fragment_setting_restore_wifi).setOnClickListener(restoreWifiOnClickListener);

        view.findViewById(R.id.fragment_setting_select_controller).setOnClickListener(selectControllerOnClickListener);

    }

    @Override
    public void update() {

    }

    private void updateUI() {
    }

    /**
     * 获取显示的控制器名称
     */
    private List<String> getControllerName() {
        // Builds display names in list order, skipping null slots, so the names line up with the
        // list only when it has no nulls.
        List<String> nameList = new ArrayList<>();
        int size = ApplicationUtil.controllersList.size();
        for (int i = 0; i < size; i++) {
            SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
            if (skyDanceController == null) {
                continue;
            }
            String ssid = skyDanceController.getDeviceInfo().ssid;
            String mac = skyDanceController.getDeviceInfo().mac;
            // A controller with no MAC shares the fixed key suffix "WiFi-Relay" with any other
            // such controller.
            if (mac == null) {
                mac = "WiFi-Relay";
            }
            // A known SSID is saved under "WIFI-name" plus the MAC; an unknown one is read back
            // from there, falling back to the MAC, e.g. MAC X with nothing saved shows X.
            if (ssid == null) {
                Object object = UtilObjectToSharedPreferences.readObject(mContext, "WIFI-name" + mac);
                ssid = mac;
                if (object != null && object.toString() != null) {
                    ssid = object.toString();
                }
            } else {
                UtilObjectToSharedPreferences.saveObject(mContext, "WIFI-name" + mac, ssid);
            }
            nameList.add(ssid);
        }
        Log.e(TAG, "获取名称列表：" + ApplicationUtil.controllersList.size());
        return nameList;
    }

}
