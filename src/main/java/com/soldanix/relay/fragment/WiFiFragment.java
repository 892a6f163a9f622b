/*
 * Lists the WiFi networks reported through CmdTask. onStart clears the shared
 * ApplicationUtil.wifiInfosList and posts one scan. Each network arrives separately in
 * scanWifiListener; it is moved to the main thread, added only if its SSID is not yet listed, and
 * the whole list is then handed to the recycler view. onStop drops a scan that has not run yet.
 * The static helpers rank a WifiConfiguration's security and remove ScanResults that repeat an
 * SSID.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.WifiBean;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.WiFiRecyclerView;
import com.soldanix.skydance.bean.ScanWifiListener;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;

public class WiFiFragment extends BaseFragment {
    private static final String TAG = "WiFiFragment";

    /**
     * Codes returned by getSecurity, from open through WEP and PSK to EAP.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    private Context mContext;// 上下文对象
    private TitleView mTitleView;// 标题栏
    private WiFiRecyclerView mView;// 显示列表
    private Handler uiHandler;
    private WifiManager mWifiManager;
    private List<WifiBean> mRealWifiList;


    public static final String WIFI_STATE_CONNECT = "已连接";
    public static final String WIFI_STATE_UNCONNECT = "未连接";
    public static final String WIFI_STATE_ON_CONNECTING = "正在连接";

    private Handler handler = new Handler();
    /**
     * Runs one scan and does not post itself again, so each onStart gives a single scan.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //获取WiFi信息
            scanWiFi();
        }
    };

    private TitleView.OnLeftImageClickListener onBackListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            ((HomeActivity) mContext).onBackPressed();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = container.getContext();
        uiHandler = new Handler();
        // Inflated with attachToRoot false; the next line still forces MATCH_PARENT in both
        // directions.
        View view = inflater.inflate(R.layout.fragment_wifi, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //清空wifi的list(执行一次)
        ApplicationUtil.wifiInfosList.clear();
        // A delay of 0 queues the scan behind pending messages instead of running it inside
        // onStart.
        handler.postDelayed(runnable, 0);

    }

    @Override
    public void onStop() {
        super.onStop();
        //移除未执行的扫描任务
        handler.removeCallbacks(runnable);
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        mTitleView = (TitleView) view.findViewById(R.id.fragment_wifi_titleview);
        mTitleView.setOnLeftImageClickListener(onBackListener);
        mView = (WiFiRecyclerView) view.findViewById(R.id.fragment_wifi_recycler);
    }


    @Override
    public void update() {

    }

    @Override
    public void updateOn() {

    }

    private void updateUI() {
    }

    /**
     * 扫描WiFi，刷新数据
     */
    private void scanWiFi() {
        CmdTask.getInstance().scanWifi(scanWifiListener);
    }

    private ScanWifiListener scanWifiListener = new ScanWifiListener() {
        @Override
        public void onScanWifiCallback(final WifiInfo wifiInfo) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // isAdd is a shared field reset on each callback; it is only used inside this
                    // posted Runnable.
                    isAdd = true;
                    int size = ApplicationUtil.wifiInfosList.size();
                    Log.d("wifiscan", "添加之前size=" + size);
                    // An empty list takes the first network without any comparison.
                    if (size == 0) {
                        ApplicationUtil.wifiInfosList.add(wifiInfo);
                    } else if (size > 0) {
                        //如果有重复名称的
                        for (int i = 0; i < size; i++) {
                            WifiInfo listedWifiInfo = ApplicationUtil.wifiInfosList.get(i);
                            // Matches on SSID only, so a second access point with the same name is
                            // dropped; e.g. [A, B] plus B stays [A, B]. A null SSID on the new
                            // entry would throw here.
                            if (wifiInfo.SSID.equals(listedWifiInfo.SSID)) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd) {
                            ApplicationUtil.wifiInfosList.add(wifiInfo);
                        }
                    }

                    Log.e("wifiscan", "添加之后size=" + ApplicationUtil.wifiInfosList.size());
                    // The full list is passed on every add, not just the new entry.
                    mView.setData(ApplicationUtil.wifiInfosList);
                }
            });
        }
    };

    private boolean isAdd;

    static int getSecurity(WifiConfiguration config) {
        // Order decides overlaps: PSK wins over EAP or 802.1X, and WEP is chosen only when key
        // slot 0 is set; e.g. WPA_PSK plus IEEE8021X gives SECURITY_PSK.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * 去除重名的WiFi数据
     */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        // Keeps the first result for each SSID in input order and drops null SSIDs; e.g. SSIDs [a,
        // b, a] give [a, b].
        List<ScanResult> reList = new ArrayList<ScanResult>();
        for (ScanResult result : results) {
            if (result.SSID != null && !containName(reList, result.SSID)) {
                reList.add(result);
            }
        }
        return reList;
    }

    /**
     * Linear search, so noSameName takes quadratic time in the number of results.
     */
    public static boolean containName(List<ScanResult> names, String name) {
        for (ScanResult result : names) {
            if (result.SSID != null && result.SSID.equals(name)) {
                return true;
            }
        }
        return false;
    }

}
