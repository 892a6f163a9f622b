/*
 * Keeps one app-wide connection to a relay controller. It scans, picks the controller whose MAC
 * was saved last time (or else the last one scanned), connects, then chains queries until it can
 * publish a list of Light objects: number and name, then type and zone per sub-device, then switch
 * state. A watchdog loop counts mTimeIng down in half-second ticks, and every reply resets it; on
 * expiry the manager retries once and then gives up with a dialog. After success a second loop
 * forces a release and rescan when sent commands go unanswered. Shared state sits in static
 * ApplicationUtil fields, and screens learn of progress through ConMsg events posted on EventBus.
 */
package com.soldanix.relay;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.soldanix.bean.DeviceConstant;
import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.base.Device;
import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.relay.base.ActivityContainer;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseTaskSwitch;
import com.soldanix.relay.model.ConMsg;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifi.ap.CmdConstant;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 连接管理中心
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    // 设置: 模块AP模式下的默认IP ("直连设备"), JVM system property
    private static final String DIRECT_DEVICE_IP = System.getProperty("wifirelay.direct.address", "10.10.100.254");
    /**
     * Counted in ticks of the loop that reads it, not in seconds. The watchdog ticks every 500 ms,
     * so 6 gives about 3.5 s before expiry: six decrements, then one more tick to find zero.
     * disCount reuses it with 800 ms ticks.
     */
    private static final long TIME_OUT = 6;
    /**
     * Number of retries after the first watchdog expiry. With 1, the first expiry retries, and the
     * second, finding the count at zero, releases controllers and reports a timeout.
     */
    private static final int TIME_OUT_CONNECTION_COUNT = 1;
    private static ConnectionManager mInstance;
    private static Context mContext;
    /**
     * Also the stop flag for the watchdog loop: connectionTimeOut and a finished connect set it
     * true to end the loop, and scanController and queryControllerNumberAndName clear it to arm
     * the loop again.
     */
    private boolean mIsConnectionSuccessful;//是否连接成功
    /**
     * Watchdog countdown in 500 ms ticks. Scan results, device replies and send acknowledgements
     * reset it to TIME_OUT, so it only reaches zero after that long with no traffic.
     */
    private long mTimeIng = 0;
    private int mReConnectionCount = TIME_OUT_CONNECTION_COUNT;//连接次数
    /**
     * Key into ApplicationUtil.mLightMap. It is reset to 0 once the controller list is trimmed to
     * a single entry.
     */
    private int mCIndex = 0;//连接对象的标识
    /**
     * When true, a watchdog expiry only counts down and never rescans. Scan results reset it to
     * false.
     */
    private boolean mIsUser;//是否是用户手动重连
    /**
     * The first foreground notice only clears this flag; later notices run checkNetting.
     */
    private boolean first = true;//是否首次启动程序
    /**
     * True from a sent command until its reply; the disconnect monitor only counts down while it
     * is set.
     */
    private boolean mSending;//网络收发数据是否完成
    /**
     * 0 means no foreground check, 1 means the check query was sent and is waiting, and 2 means
     * the 6 s check timer fired first. The number-and-name reply handler reads it to decide
     * whether a reply is a check result.
     */
    private int mCheckNetting = 0; //检测网络
    /**
     * Holds the value setConnected last received. isConnected() starts a scan while it is false,
     * and the type-and-zone handler ignores replies while it is true.
     */
    private boolean mIsConnected = false;
    /**
     * Registered in the constructor; each return to the foreground after the first runs
     * checkNetting.
     */
    private BaseTaskSwitch.OnTaskSwitchListener onTaskSwitchListener = new BaseTaskSwitch.OnTaskSwitchListener() {
        @Override
        public void onTaskSwitchToForeground() {
            Log.e(TAG, "切换到前台");
            if (!first) {
                checkNetting();
            }
            first = false;
        }

        @Override
        public void onTaskSwitchToBackground() {
            Log.e(TAG, "切换到后台");
        }
    };
    /**
     * Runs timeRunnable. It is shut down once the switch-state reply arrives, and replaced with a
     * new executor by the next scan or user query that finds it shut down.
     */
    private ExecutorService timeThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Runs disTimeRunnable, which re-submits itself here after each round, so one task occupies it
     * until the monitor ends in disConnection.
     */
    private ExecutorService disTimeThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Watchdog loop: every 500 ms it returns if mIsConnectionSuccessful is set, else counts
     * mTimeIng down; at zero it posts the retry decision to uiHandler, where mTimeIng is refilled.
     * With mReConnectionCount 1 and an automatic pick, the first expiry decrements to 0 and
     * rescans with isReconnection true. The second expiry sees 0, releases controllers and calls
     * connectionTimeOut, whose flag ends this loop.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mIsConnectionSuccessful) {
                    return;
                }
                if (mTimeIng > 0) {
                    mTimeIng--;
                    Log.e(TAG, "time:" + mTimeIng);
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mTimeIng = TIME_OUT;
                            Log.e(TAG, "重新连接" + mReConnectionCount);
                            // A count already at zero means the retry was spent, so every
                            // controller is dropped before the timeout path below.
                            if (mReConnectionCount == 0) {
                                controllerRelease();//释放控制器
                            }
                            if (mIsUser) {
                                if (mReConnectionCount > 0) {
                                    mReConnectionCount--;
                                } else {
                                    connectionTimeOut();//连接超时
                                }
                            } else {
                                if (mReConnectionCount > 0) {
                                    mReConnectionCount--;
                                    scanController(true);//重新连接
                                } else {
                                    connectionTimeOut();//连接超时
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * A field so the monitor loop can re-submit the same object; it is built in the instance
     * initializer further down.
     */
    private Runnable disTimeRunnable;
    /**
     * Listener for the timeout dialog; its left button only closes the dialog and starts no
     * reconnect.
     */
    DialogFragmentOK.DialogFragmentLeftRightListener connectConnectListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment fragment) {
            fragment.dismiss();
        }
    };
    /**
     * Receives scan results from CmdTask.scanController. Each call refills the watchdog, then
     * ignores the results if a connection or a timeout has already set mIsConnectionSuccessful.
     */
    public OnControllerChangedListener controllerChangedListener = new OnControllerChangedListener() {

        @Override
        public void onControllerListChanged(List<SkyDanceController> scannedControllers) {
            Log.e(TAG, "mIsConnectionSuccessful：" + mIsConnectionSuccessful);
            mTimeIng = TIME_OUT;
            if (mIsConnectionSuccessful) return;
            if (scannedControllers != null) {
                Log.e(TAG, "连接扫描到::size:" + scannedControllers.size());
            }
            // A non-empty result replaces the whole controller list after releasing the old
            // controllers. An empty or null one sets the retry count to 0, so the next watchdog
            // expiry gives up.
            if (scannedControllers != null && scannedControllers.size() > 0) {
                //扫描到的控制器列表
                controllerRelease();
                ApplicationUtil.controllersList.clear();
                for (SkyDanceController controller : scannedControllers) {
                    String ssid = controller.getDeviceInfo().ssid;
                    if (ssid == null) {
                        Log.e(TAG, "扫描到 ssid null");
                    } else {
                        Log.e(TAG, "扫描到 ssid :" + ssid);
                    }
                    ApplicationUtil.controllersList.add(controller);
                }
                ApplicationUtil.mIsDirectDevice = false;
                int size = ApplicationUtil.controllersList.size();
                if (size > 0) {
                    // Direct mode is only assumed when exactly one controller answered and it sits
                    // at the module's AP-mode address.
                    if (size == 1 && DIRECT_DEVICE_IP.equals(scannedControllers.get(0).getIp())) {
                        ApplicationUtil.mIsDirectDevice = true;
                    }
                    // An automatic pick, so watchdog expiries will rescan rather than just count
                    // down.
                    mIsUser = false;
                    String oldMac = ApplicationUtil.readMac();
                    Log.e(TAG, "旧设备:" + oldMac);
                    // The loop below walks from the end. Controllers that don't match the saved
                    // MAC are collected and dropped from the list; a match replaces the collection
                    // and stops the loop. Scanned [A, B, C] with B's MAC saved gives mList [B].
                    // With no match it gives [C, B, A], so index 0 is the last controller scanned.
                    List<SkyDanceController> mList = new ArrayList<>();
                    //如果有存储的旧设备，则连接旧设备，否则连接最新扫描到的设备
                    for (int i = size - 1; i >= 0; i--) {
                        SkyDanceController con = ApplicationUtil.controllersList.get(i);
                        if (oldMac == null || !oldMac.equals(con.getDeviceInfo().mac)) {
                            mList.add(con);
                            ApplicationUtil.controllersList.remove(con);//删除集合中对应元素
                        } else {
                            mList.clear();
                            mList.add(con);
                            break;
                        }
                    }

                    //连接
                    ApplicationUtil.controllersList.clear();
                    // size > 0 means the loop above added at least one entry, so get(0) has a
                    // controller. The list is rebuilt with just that controller at index 0.
                    ApplicationUtil.controllersList.add(mList.get(0));
                    mCIndex = 0;
                    ApplicationUtil.controllersIndex = mCIndex;
                    SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);//默认连接旧设备，否则连接最新扫描到的设备
                    if (controller != null) {
                        long lastConnectedTimeStamp = Calendar.getInstance().getTimeInMillis();
                        // Blocks the calling thread, retrying reConnect every 100 ms for at most
                        // about 5 s and refilling the watchdog each time so it can't expire during
                        // the wait. The query below is sent whether or not the link came up.
                        while (!controller.isConnected()) {
                            Log.e(TAG, "连接中 reConnect");
                            mTimeIng = TIME_OUT;
                            controller.reConnect(controller.getIp());//连接控制器
                            try {
                                Thread.sleep(100); //休眠100毫秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if ((Calendar.getInstance().getTimeInMillis() - lastConnectedTimeStamp) > 5 * 1000
                                    ) {
                                break;
                            }
                        }
                        Log.e(TAG, "连接完成 reConnect");
                        mTimeIng = TIME_OUT;
                        // Continues the chain; the number-and-name reply arrives in
                        // singleDeviceInfoChangedListener.
                        queryControllerNumberAndName(false, mCIndex);//查询控制器信息
                    }
                }
            } else {
                Log.e(TAG, "testtesttesttest");
                mReConnectionCount = 0;
            }
        }
    };

    /**
     * Dispatches on the reply type: number and name, type and zone, or multi-switch setting. Each
     * stage sends the queries whose replies the next stage handles.
     */
    public Device.OnDeviceInfoChangedListener singleDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {

        @Override
        public void onDeviceInfoChanged(Device device, byte type) {
            //fire by cmd receiver

            SkyDanceController controller = (SkyDanceController) device;
            Log.e(TAG, "typetypetypetype:" + type);

            if (type == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {//类型与分区查询
                List<Device> subDevices = controller.subDevices;
                // mSubDevicesSendCount holds one count per type-and-zone query sent. Each earlier
                // reply only decrements it and refills the watchdog, so the light list is built
                // once, on the last reply. With 3 zones, replies one and two take it 3→2→1 and the
                // third proceeds.
                if (mSubDevicesSendCount > 1) {
                    mSubDevicesSendCount--;
                    mTimeIng = TIME_OUT;
                    Log.e(TAG, "mSubDevicesSendCount:" + mSubDevicesSendCount);
                    return;
                }
                List<Light> list = new ArrayList<>();
                int size = subDevices.size();
                // Until deviceTypeMap holds at least one entry per sub-device, the build waits and
                // keeps the watchdog alive.
                if (DeviceConstant.deviceTypeMap.size() < size) {
                    mTimeIng = TIME_OUT;
                    Log.e(TAG, "mTimeIng:" + mTimeIng);
                    return;
                }
                if (mIsConnected) {
                    Log.e(TAG, "已连接");
                    return;
                }
                Log.e(TAG, "sizesize:" + size);
                if (size > 0) {
                    // Sends the switch-state query. Its reply, handled by onMessageEvent, finishes
                    // the connection and reads the lights stored below under mCIndex.
                    CmdTask.getInstance().queryMutilSwitchState();
                    for (int i = 0; i < size; i++) {
                        SkyDanceController con = (SkyDanceController) subDevices.get(i);
                        SkyDanceDeviceInfo deviceInfo = con.getDeviceInfo();
                        byte[] desAddress;//目标地址
                        desAddress = deviceInfo.zoneControllerId;
                        deviceInfo.desAddress = desAddress;
                        //连接个数应等于分区个数
                        Light lightByZoneId = ApplicationUtil.getListByZoneId(deviceInfo.zoneId);

                        // An existing light for the zone is reused, with its id, zone, address,
                        // type, name, controller and state overwritten below.
                        if (lightByZoneId == null) {
                            lightByZoneId = new Light();
                        }
                        lightByZoneId.setId(i);
                        lightByZoneId.setZoneId(deviceInfo.zoneId);
                        lightByZoneId.setDesAddress(desAddress);
                        byte[] deviceType = deviceInfo.deviceType;
                        LightEnum lightType;
                        // A zero second byte in the reported type falls back to the type recorded
                        // for this zone in deviceTypeMap.
                        if (deviceType[1] == 0) {
                            deviceType = DeviceConstant.deviceTypeMap.get(lightByZoneId.getZoneId());
                            Log.e(TAG, deviceInfo.zoneId + "  " + lightByZoneId.getZoneId() + "类型为空,设置" + deviceType[1]);
                        }
                        ApplicationUtil.deviceType = deviceType;
                        lightType = IndexDataUtil.getDeviceType(deviceType);
                        // An unrecognised type is forced to Dimmer, and byte 1 of the stored type
                        // is overwritten with 0x11 alongside it.
                        if (lightType == null) {
                            Log.e(TAG, lightByZoneId.getZoneId() + "类型为空" + deviceType[1]);
                            deviceType[1] = 0x11;
                            lightType = LightEnum.Dimmer;
                        }
                        lightByZoneId.setType(lightType);

                        boolean isOn = con.controllerCurrentPatternStatus.swichtStatus;
                        lightByZoneId.setName(deviceInfo.lampName);
                        deviceInfo.deviceType = deviceType;

                        con.setDeviceInfo(deviceInfo);
                        lightByZoneId.setController(con);
                        lightByZoneId.setOn(!isOn);
                        list.add(lightByZoneId);
                    }
                }
                // Stored under the current controller index and saved even when the controller
                // reported no zones, in which case the list is empty.
                ApplicationUtil.mLightMap.put(mCIndex, list);
                ApplicationUtil.saveLight();
            }
            if (type == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY) {
                // A reply while a foreground check is pending is treated as that check's result,
                // not as part of a connect.
                if (mCheckNetting > 0) {//前台
                    if (mCheckNetting == 2) {//超时被释放了
                        Log.e(TAG, "前台:已超时");
                        return;
                    }
                    mCheckNetting = 0;//停止查询
                    List<Device> subDevices = controller.subDevices;
                    int subSize = subDevices.size();
                    // Zone counts and zone ids must match the saved lights (the lights list is
                    // sorted by zone descending); any difference triggers a full reconnect.
                    if (subSize == ApplicationUtil.mLight.size()) {
                        for (int i = 0; i < subSize; i++) {
                            SkyDanceController con = (SkyDanceController) subDevices.get(i);
                            if (ApplicationUtil.getListByZoneId(con.getDeviceInfo().zoneId) == null) {
                                Log.e(TAG, "前台:分区不一致");
                                switchToForegroundReConnection();
                                return;
                            }
                        }
                        Log.e(TAG, "前台:网络正常");
                    } else {
                        Log.e(TAG, "前台:总分区不一致");
                        switchToForegroundReConnection();
                    }
                    return;
                }
                // Only a reply marked successful starts the zone stage; a failed one leaves the
                // watchdog to run out.
                if (controller.controllerNumberAndNameQueryIsSuccess) {
                    // Byte 2 equal to -128 (0x80 as a signed byte) turns mIsTimer on; any other
                    // value turns it off.
                    if (controller.getDeviceInfo().deviceType[2] == -128) {
                        ApplicationUtil.mIsTimer = true;
                    } else {
                        ApplicationUtil.mIsTimer = false;
                    }
                    //设置连接的控制器
                    //切换为非主线程时，利用Handler转换为主线程
                    List<Device> subDevices = controller.subDevices;


                    int size = subDevices.size();
                    if (size > 0) {

                        // Links each zone to the main controller: its command builder chains to
                        // the parent's, and its target address becomes its zone controller id.
                        for (int i = 0; i < size; i++) {
                            SkyDanceController con = (SkyDanceController) subDevices.get(i);
                            con.ParentDevice = controller;// 父设备
                            con.cmdBuilder.ParentCmdBuilder = controller.cmdBuilder;//父指令生成器

                            SkyDanceDeviceInfo deviceInfo = con.getDeviceInfo();
                            byte[] desAddress;//目标地址
                            desAddress = deviceInfo.zoneControllerId;
                            deviceInfo.desAddress = desAddress;
                        }
                    } else {
                        // No zones: the connection counts as complete at once with an empty light
                        // list, and no switch-state stage follows.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationUtil.mLight.clear();
                                updateList();
                                mIsConnectionSuccessful = true;
                                if (mConnectingDialog != null) {
                                    mConnectingDialog.dismiss();
                                }
                            }
                        });
                    }
                    //获取设备id 用于创建灯
                    if (subDevices != null) {
                        // One pending reply per sub-device; the type-and-zone handler counts these
                        // down. The map is cleared so types from an earlier controller can't
                        // satisfy the size check there.
                        mSubDevicesSendCount = subDevices.size();
                        DeviceConstant.deviceTypeMap.clear();
                        for (Device d : subDevices
                                ) {
                            SkyDanceController con = (SkyDanceController) d;
                            CmdTask.getInstance().queryControllerTypeAndZone(con);

                        }
                    }

                }
            }
            // Confirmation of a switch command: persist the lights and refresh the screen.
            if (type == SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING) {//通断设置成功
                ApplicationUtil.saveLight();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });
            }
        }

        @Override
        public void onAllCmdSendFinished() {
            Log.e(TAG, "onAllCmdSendFinished");
        }
    };
    /**
     * Reply countdown in 800 ms monitor rounds; it is set to 5 on each sent command and to
     * TIME_OUT on each reply.
     */
    private long disCount = 0;
    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * instance, as uiHandler does, so posts from worker threads run there.
     */
    private Handler disHander = new Handler();

    {
        // Each monitor round sleeps 800 ms. While a command is unanswered it counts disCount down,
        // and once the count is below zero it releases and rescans. From 5 the rounds reach -1 in
        // six steps and disconnect on the seventh, about 5.6 s after the send. Otherwise it
        // re-submits itself to disTimeThreadPool, which is how it loops.
        disTimeRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mSending) {
                    if (disCount >= 0) {
                        disCount--;
                    } else {
                        if (mSending) {
                            mSending = false;
                            disConnection();
                            return;
                        }
                    }
                    Log.i(TAG, "dis:" + disCount);
                }
                disTimeThreadPool.execute(this);
            }
        };
    }

    /**
     * Last seen Wi-Fi state. onNetChange acts only when the current state differs from it, and
     * scanController gives up at once while it is false.
     */
    private boolean mIsWifi = ApplicationUtil.isWifiConnected();
    private int mSubDevicesSendCount;
    /**
     * Runs the dialog and list updates posted from executor and listener threads.
     */
    private Handler uiHandler = new Handler();
    /**
     * Created once in the constructor and shown again for each connect attempt; while it is
     * showing, a plain scanController call is ignored.
     */
    private CustomProgressDialog mConnectingDialog = null;
    /**
     * Replaced by a new instance each time a timeout is shown.
     */
    private DialogFragmentOK mDialogFragmentTimeOut;

    /**
     * Needs mContext set before it runs, which getInstance(Context) does; the progress dialog is
     * built from that context.
     */
    public ConnectionManager() {
        mConnectingDialog = CustomProgressDialog.show(mContext, false,
                mContext.getResources().getString(R.string.connecting));
        mDialogFragmentTimeOut = new DialogFragmentOK();
        mDialogFragmentTimeOut.setCancelableEnable(false);

        BaseTaskSwitch.init(ApplicationUtil.getThis()).setOnTaskSwitchListener(onTaskSwitchListener);
    }

    /**
     * Reuses the last context passed in; before any getInstance(Context) call, that is null.
     */
    public static ConnectionManager getInstance() {
        return getInstance(mContext);
    }

    /**
     * Each call replaces the stored context even when the instance already exists, so later
     * dialogs use the latest context; connectionTimeOut casts it to Activity.
     */
    public static ConnectionManager getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            ConnectionManager.mInstance = new ConnectionManager();
        }
        return mInstance;
    }

    /**
     * Not a plain getter: when not connected it also starts a scan, and it returns the state from
     * before that scan finishes.
     */
    public boolean isConnected() {
        if (!mIsConnected) {
            scanController();
        }
        return mIsConnected;
    }

    /**
     * On true, records whether the selected controller is the direct AP device, then sends the
     * timer, scene-name and clock queries. It requires controllersList to hold an entry at
     * controllersIndex.
     */
    public void setConnected(boolean isConnected) {

        mIsConnected = isConnected;
        if (mIsConnected) {
            Log.e(TAG, "连接成功");
        }
        SkyDanceCmd.mIsConnected = isConnected;
        if (mIsConnected) {
            SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            if (DIRECT_DEVICE_IP.equals(controller.getIp())) {
                ApplicationUtil.mIsDirectDevice = true;
            } else {
                ApplicationUtil.mIsDirectDevice = false;
            }
            Log.e(TAG, "是否为直连设备" + ApplicationUtil.mIsDirectDevice);
            //网络连接查询定时器
            Log.e(TAG, "查询到定时器setConnected" + isConnected + " 001");
            CmdTask.getInstance().queryPattermTimer(controller, 1);
            CmdTask.getInstance().querySceneNameAll(controller);//查询情景名称
            CmdTask.getInstance().setConrectClock(controller);//校时
            ApplicationUtil.mIsSendingNw = true;
            //开启消息收发
        }

    }

    /**
     * Asks the controller to reconnect to its own IP; no watchdog or dialog is started.
     */
    public void reConnect(SkyDanceController controller) {
        controller.reConnect(controller.getIp());
    }

    /**
     * 前台校验网络
     */
    private void checkNetting() {
        // Confirms the link after a return to the foreground by sending a number-and-name query
        // and arming a 6 s timer. If the reply wins, the listener sets mCheckNetting to 0 and
        // compares zones. If the timer wins, it sets 2, so a late reply is ignored, and
        // reconnects.
        Log.e(TAG, "前台:检查网络");
        // Checks the cached controller only while the link is up, Wi-Fi is up and the index is in
        // range; otherwise it reconnects right away.
        if (mIsConnected && ApplicationUtil.isWifiConnected() && ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > ApplicationUtil.controllersIndex) {
            SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            mCheckNetting = 1;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCheckNetting == 1) {
                        mCheckNetting = 2;
                        Log.e(TAG, "前台:超时");
                        switchToForegroundReConnection();
                    }
                }
            }, 6 * 1000);
            CmdTask.getInstance().queryControllerNumberAndName(controller);//查询控制器
        } else {
            switchToForegroundReConnection();
            Log.e(TAG, "前台:控制器为空");
        }
    }

    /**
     * Posts ConMsg type 3 before scanning, so subscribers learn of the reconnect first.
     */
    public void switchToForegroundReConnection() {
        ConMsg msg = new ConMsg();
        msg.setType(3);
        EventBus.getDefault().post(msg);
        scanController();
        Log.e(TAG, "前台:重连");
    }

    /**
     * Compares against the cached state, so repeated notices of the same state do nothing; a lost
     * connection is reported through connectionTimeOut.
     */
    public void onNetChange() {
        boolean wifiConnected = ApplicationUtil.isWifiConnected();
        if (wifiConnected != mIsWifi) {
            mIsWifi = wifiConnected;
            if (mIsWifi) {//连接wifi
                Log.e(TAG, "连接wifi");
                scanController();//扫描控制器
            } else {//断开wifi
                Log.e(TAG, "断开wifi");
                connectionTimeOut();//连接超时
            }
        }
    }

    /**
     * isReconnection is true only for the watchdog's retry, which keeps the remaining retry count
     * instead of refilling it and bypasses the dialog check.
     */
    private void scanController(boolean isReconnection) {
        // A connect already under way, shown by its visible dialog, blocks a new scan; the poll
        // loop's own rescan belongs to that connect and goes ahead.
        if (!isReconnection && mConnectingDialog != null && mConnectingDialog.isShowing()) {
            Log.e(TAG, "正在连接");
            return;
        }
        if (!mIsWifi) {
            connectionTimeOut();//连接超时
        } else {
            Log.e(TAG, "准备连接");
            // Cleared so the settings manager is rebuilt for whichever controller this scan
            // connects.
            ApplicationUtil.apSettingMgr = null;
            if (!isReconnection) {
                mReConnectionCount = TIME_OUT_CONNECTION_COUNT;//重置重新连接的次数
            }
            mIsConnectionSuccessful = false;
            if (mContext == null) {
                Log.e(TAG, "mContext is null");
                return;
            }
            // UI changes go through uiHandler so they run on its looper whatever thread calls
            // this; the watchdog and the scan request are started right after the post.
            uiHandler.post(new Runnable() {
                               @Override
                               public void run() {
                                   ActivityContainer.getInstance().removeAllActivityNotHome();
                                   if (!(mConnectingDialog == null || mConnectingDialog.isShowing())) {
                                       mConnectingDialog.show();
                                   }
                                   if (mDialogFragmentTimeOut.isVisible()) {
                                       mDialogFragmentTimeOut.dismiss();
                                   }
                               }
                           }
            );
            // A previous success shuts this executor down, and a shut-down executor rejects new
            // tasks, so a fresh one is made.
            if (timeThreadPool.isShutdown()) {
                timeThreadPool = Executors.newSingleThreadExecutor();
            }
            mTimeIng = TIME_OUT;
            timeThreadPool.execute(timeRunnable);
            CmdTask.getInstance().scanController(controllerChangedListener, true);
        }
    }

    /**
     * Plain scan: refused while the connecting dialog shows, and it refills the retry count.
     */
    public void scanController() {
        scanController(false);
    }

    /**
     * 连接超时
     */
    private void connectionTimeOut() {
        // This flag also makes the watchdog loop return and makes the scan and switch-state
        // handlers ignore late results.
        mIsConnectionSuccessful = true;//中断连接
        controllerRelease();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectingDialog.isShowing()) {
                        mConnectingDialog.dismiss();
                    }
                    if (mDialogFragmentTimeOut != null) {
                        if (mDialogFragmentTimeOut.isVisible()) {
                            mDialogFragmentTimeOut.dismiss();
                        }
                        mDialogFragmentTimeOut = new DialogFragmentOK();
                        // The cast requires mContext to be an Activity; any exception from it or
                        // from showing the dialog is caught and only printed.
                        mDialogFragmentTimeOut.show(((Activity) mContext).getFragmentManager(),
                                "ConnectionManager", connectConnectListener, mContext.getResources().getString(R.string.check_network));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 控制器手动释放对象
     */
    public void controllerRelease() {
        // Releases every listed controller but keeps them in the list; setConnected(false) then
        // clears both connected flags.
        if (ApplicationUtil.controllersList != null) {
            for (SkyDanceController controller : ApplicationUtil.controllersList) {
                controller.release();
            }
        }
        Log.e(TAG, "手动释放");
        setConnected(false);
    }

    /**
     * 查询控制器信息
     */
    public void queryControllerNumberAndName(boolean isUser, int index) {
        // Clearing the flag arms the watchdog loop and lets the switch-state reply be accepted
        // again.
        mIsConnectionSuccessful = false;
        // A user pick starts its own watchdog run with one retry, and its expiries never rescan.
        if (isUser) {
            mReConnectionCount = TIME_OUT_CONNECTION_COUNT;
            mIsUser = isUser;
            mCIndex = index;
            mConnectingDialog.show();
            if (mDialogFragmentTimeOut.isVisible()) {
                mDialogFragmentTimeOut.dismiss();
            }
            // shutdownNow interrupts a task still running on the old executor before a new
            // executor replaces it.
            if (timeThreadPool.isShutdown()) {
                timeThreadPool.shutdownNow();
                timeThreadPool = Executors.newSingleThreadExecutor();
            }
            mTimeIng = TIME_OUT;
            timeThreadPool.execute(timeRunnable);
        }
        if (ApplicationUtil.controllersList.size() > 0) {
            // An index at or past the end is moved back by one place.
            if (mCIndex >= ApplicationUtil.controllersList.size()) {//下标越界时退回上一个
                if (mCIndex == 0) {
                    return;
                }
                mCIndex--;
            }
            SkyDanceController controller = ApplicationUtil.controllersList.get(mCIndex);
            try {
                Log.e(TAG, mIsUser + "连接:" + mCIndex + " " + controller.getDeviceInfo().ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing first keeps repeated calls from registering the listener twice.
            controller.removeOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
            controller.addOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
            // Any pending foreground check is abandoned, so the coming reply is handled as a
            // connect.
            mCheckNetting = 0;
            //确保只有最新扫描到的设备在controllersList中，并且mCIndex只有0

            for (int i = ApplicationUtil.controllersList.size() - 1; i >= 0; i--) {
                // Going backwards lets remove() drop elements without skipping the next one; every
                // controller except the chosen one is released and removed, leaving it alone at
                // index 0.
                SkyDanceController con = ApplicationUtil.controllersList.get(i);
                if (!con.equals(controller)) {//反序清除其他控制器
                    con.release();
                    Log.e(TAG, "清除:" + String.valueOf(con.getClass()));
                    ApplicationUtil.controllersList.remove(con);//删除集合中对应元素
                }
            }
            mCIndex = 0;
            ApplicationUtil.controllersIndex = mCIndex;
            Log.e(TAG, "列表大小:" + ApplicationUtil.controllersList.size());
            CmdTask.getInstance().queryControllerNumberAndName(controller);//查询控制器
        } else {
            Log.e(TAG, "列表为空");
        }
    }

    /**
     * ConMsg type 1 asks subscribers to redraw the light list.
     */
    private void updateList() {
        ConMsg msg = new ConMsg();
        msg.setType(1);
        EventBus.getDefault().post(msg);
    }

    //在接收网络数据
    public void onMessageEvent(EventMsg msg) {
        // Switch-state reply, the final stage of a connect; once mIsConnectionSuccessful is set,
        // later replies are ignored here.
        if (msg.getType() == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY) {
            if (mIsConnectionSuccessful) {
                Log.e(TAG, "mIsConnectionSuccessful");
                return;
            }
            byte[] aByte = msg.getBytes();
            byte[] booleanArray = ByteUtil2.getBooleanArray(aByte[0]);
            byte[] booleanArray2 = ByteUtil2.getBooleanArray(aByte[1]);
            // A third byte of 0 turns mIsOn off; a shorter reply or any other value leaves it on.
            ApplicationUtil.mIsOn = true;
            if (aByte.length >= 3 && aByte[2] == 0) {
                ApplicationUtil.mIsOn = false;
            }
            List<Light> list = ApplicationUtil.mLightMap.get(mCIndex);
            if (list != null) {
                for (Light light : list
                        ) {
                    //设置通断状态
                    int zoneId = light.getZoneId();
                    // Zone 1 reads element 7 of byte 0's array and zone 8 reads element 0. Zone 9
                    // reads element 7 of byte 1's array and zone 16 reads element 0.
                    if (zoneId <= 8) {
                        light.setOn(booleanArray[7 - (zoneId - 1)] == 1);
                    } else {
                        light.setOn(booleanArray2[7 - (zoneId - 8 - 1)] == 1);
                    }
                }
            }
            // From here the watchdog loop returns on its next tick and further switch-state
            // replies are ignored.
            mIsConnectionSuccessful = true;
            if (mIsConnectionSuccessful) {
                ApplicationUtil.mLight = list;//设置灯列表
                ApplicationUtil.controllersIndex = mCIndex;//存储当前连接的控制器
                ApplicationUtil.saveLight();
                updateList();//更新列表
                // shutdown lets the current watchdog tick finish; the flag set above makes it
                // return.
                timeThreadPool.shutdown();//停止时间线程
                mConnectingDialog.dismiss();
                // The executor is kept unless it was shut down: a monitor still running re-submits
                // itself into this field, so a new executor would only leave the old thread behind.
                if (disTimeThreadPool.isShutdown()) {
                    disTimeThreadPool = Executors.newSingleThreadExecutor();
                }
                // Starts with no pending command, so the monitor idles until the first send.
                mSending = false;
                disTimeThreadPool.execute(disTimeRunnable);//开始监听收发

                //保存此设备，下次对此设备进行连接
                ApplicationUtil.saveMac(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().mac);
                ApplicationUtil.apSettingMgr = null;
                if (ApplicationUtil.apSettingMgr == null) {
                    String ip = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ip;
                    // The settings manager is rebuilt on each successful connect, bound to the
                    // controller's IP on the device UDP port (CmdConstant.UDP_PORT).
                    ApplicationUtil.apSettingMgr = new APSettingMgr(ip, CmdConstant.UDP_PORT, mContext);
                }
            }
            // setConnected sends the follow-up timer, scene and clock queries; ConMsg type 2 then
            // announces the connection.
            setConnected(true);
            ConMsg message = new ConMsg();
            message.setType(2);
            EventBus.getDefault().post(message);
        }
    }


    //侦听网络收发情况
    public void disConnectionOnMessageEvent(EventMsgDis msgDis) {
        // A dis flag of true disconnects at once. Otherwise a positive type marks a command sent
        // and a negative one a reply, while CMD_MATH and type 0 change nothing.
        if (msgDis.getDis() != null && msgDis.getDis()) {
            disConnection();
        } else {
            int type = msgDis.getType();
            if (type == SkyDanceCmdContants.CMD_MATH) {
                return;
            }
            // A send gives the reply five monitor rounds plus the round that finds the count
            // negative; a reply refills both the monitor and the watchdog.
            if (type > 0) {
                disCount = 5;
                mSending = true;
            } else if (type < 0) { //小于0表示已收到控制器的回复
                Log.d(TAG, "收到回复");
                mTimeIng = TIME_OUT;
                disCount = TIME_OUT;
                mSending = false;
            }
        }
    }

    /**
     * Releases every controller, then posts a fresh plain scan, which is refused if the connecting
     * dialog is already showing.
     */
    private void disConnection() {
        Log.e(TAG, "dis:已断开");
        controllerRelease();
        disHander.post(new Runnable() {
            @Override
            public void run() {
                scanController();
            }
        });
    }


}
