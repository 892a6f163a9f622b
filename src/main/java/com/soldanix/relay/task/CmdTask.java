/*
 * Turns user actions on lighting controllers into command frames: most public methods check the
 * connection and the light or controller on the caller's thread, then queue a task that calls the
 * SkyDanceController or the shared AP setting manager. Controller list, current index, zone byte
 * array, light list and AP manager live as static fields in ApplicationUtil and are read or
 * changed in place here. Ordered commands go through a single-thread pool, and the rest go through
 * a fixed pool where tasks may overlap. A controller scan clears the AP manager, and the WiFi
 * setup methods build it again from the current controller before use. Zone methods edit the
 * shared zone array first and then send the whole array.
 */
package com.soldanix.relay.task;

import android.util.Log;

import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.AddDeviceToWifiListener;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.ScanWifiListener;
import com.soldanix.skydance.bean.SetAPSSidAndPasswordListener;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceNetManager;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifi.ap.CmdConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Methods return once the work is queued, and the frames go out later on a pool thread. Anything a
 * task reads inside run(), such as light colour fields or the shared lists, is read at run time
 * and not at call time.
 */
public class CmdTask {
    private static final String TAG = "CmdTask";
    private static CmdTask mInstance;

    /**
     * Built on first use; that first call also creates both pools and fetches the net manager.
     */
    public static CmdTask getInstance() {
        if (mInstance == null) {
            mInstance = new CmdTask();
        }
        return mInstance;
    }

    /**
     * Tasks on this pool run one at a time in submission order. Mode, speed, scene and timer
     * commands use it so presses reach the controller in sequence, and the sleeps inside those
     * tasks space out the frames. Slider values (brightness, colour temperature, white, static
     * colour) use it too, so the last value dragged is the last one sent.
     */
    private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Up to 20 tasks run at once with no ordering between them. It carries WiFi setup, switch,
     * zone, scene recall and store, music and clock commands.
     */
    private ExecutorService multiThreadPool = Executors.newFixedThreadPool(20);

    /**
     * Fetched once, with the application context, when the singleton is built; scanning and
     * connecting go through it.
     */
    private SkyDanceNetManager skyDanceNetManager = SkyDanceNetManager.instance(ApplicationUtil.getContext());

    /**
     * 扫描控制器
     */
    public void scanController(final OnControllerChangedListener onControllerChangedListener) {
        // Same as the two-argument form with isNotConn false.
        scanController(onControllerChangedListener, false);
    }

    public void scanController(final OnControllerChangedListener onControllerChangedListener, boolean isNotConn) {
        Log.e(TAG, "scanController");
        if (null != skyDanceNetManager) {
            Log.e(TAG, "连接扫描");
            // The flag is handed to the net manager before the scan starts, so the scan runs with
            // it already set.
            skyDanceNetManager.setisNotConn(isNotConn);
            // 扫描会关闭并重建共用的UDP socket, 旧的AP设置管理器随之失效, 下次WiFi设置时重建
            ApplicationUtil.apSettingMgr = null;
            // The listener goes to the net manager and is not kept here.
            skyDanceNetManager.startScan(onControllerChangedListener);
        }else {
            Log.e(TAG, "smDanceNetManager");
        }
    }

    public void changeSSIDAndPwd(final String ssid, final String password,
                                 final SetAPSSidAndPasswordListener setAPSSidAndPasswordListener) {
        // When disconnected the request is dropped and this method does not call the listener.
        if (ConnectionManager.getInstance().isConnected()) {
            // If a scan cleared the manager it is rebuilt here. With no controllers it stays null
            // and nothing is queued.
            resetApSettingMgr();
            if (null != ApplicationUtil.apSettingMgr) {
                multiThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The task reads the shared manager field when it runs, not the value
                        // checked above.
                        ApplicationUtil.apSettingMgr.changeSSIDAndPwd(ssid, password, setAPSSidAndPasswordListener);
                    }
                });
            }
        }
    }

    /**
     * Builds the AP setting manager when there is none (a controller scan drops it), for the
     * controller at controllersIndex, on the device UDP port. With an empty or null controller list
     * it stays null.
     */
    private void resetApSettingMgr() {
        if (null == ApplicationUtil.apSettingMgr) {
            if (null != ApplicationUtil.controllersList && ApplicationUtil.controllersList.size() > 0) {
                String ip = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ip;
                ApplicationUtil.apSettingMgr = new APSettingMgr(ip, CmdConstant.UDP_PORT, ApplicationUtil.getContext());
            }
        }
    }

    public void scanWifi(final ScanWifiListener scanWifiListener) {
        // Same pattern as changeSSIDAndPwd: connected, manager built, then the scan runs on the
        // fixed pool.
        if (ConnectionManager.getInstance().isConnected()) {
            resetApSettingMgr();
            if (null != ApplicationUtil.apSettingMgr) {
                multiThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "开始扫描Wi-Fi");
                        ApplicationUtil.apSettingMgr.scanWifi(scanWifiListener);
                    }
                });
            }
        }
    }

    public void addDeviceToWifi(final WifiInfo mWifiBean, final String password,
                                final AddDeviceToWifiListener addDeviceToWifiListener) {
        // Same pattern again; the password and network info go to the manager unchanged.
        if (ConnectionManager.getInstance().isConnected()) {
            resetApSettingMgr();
            if (null != ApplicationUtil.apSettingMgr) {
                multiThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        ApplicationUtil.apSettingMgr.addDeviceToWifi(mWifiBean, password, addDeviceToWifiListener);
                    }
                });
            }
        }
    }

    /**
     * 设置类型和灯的区域
     *
     * @param controller
     * @param arae
     */
    public void setControllerTypeAndZone(final SkyDanceController controller, final int arae) {
        // A null controller is ignored; there is no connection check here, unlike most commands.
        if (null != controller) {
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // 设置3次
                    controller.setControllerTypeAndZome(arae);
                    // The three sends are made in one task, so they leave in sequence from one
                    // thread, though tasks on other pool threads may send in between.
                    controller.setControllerTypeAndZome(arae);
                    controller.setControllerTypeAndZome(arae);
                }
            });
        }
    }

    public void setStaticColor_1_5(final SkyDanceController controller, final Light light) {
        // isOnly defaults to true, so this form does send a frame.
        setStaticColor_1_5(controller, light, true);
    }
    public void setStaticColor_1_5(final SkyDanceController controller, final Light light, final boolean isOnly) {
        // These checks run on the caller's thread at submission; if the light is off, nothing is
        // queued.
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller || null == light)
                return;
            if (!light.isOn()) {
                return;
            }
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Colour values are read when the task runs, so a queue of slider moves sends
                    // whatever the light holds at each run.
                    int r = light.getRed();
                    int g = light.getGreen();
                    int b = light.getBlue();
                    // cw takes getWw and ww takes getNw, exactly as written.
                    int cw = light.getWw();
                    int ww = light.getNw();
                    // Both progress values are scaled from 0-100 to 0-255, so a progress of 50
                    // becomes 127.
                    int arg1 = scaleValue(light.getProgressRGB(), 0);
                    int arg2 = scaleValue(light.getProgressW(), 0);
                    //颜色的同步
                    switch (light.getType()) {
                        // For a CCT lamp the two white values move into the first two colour slots
                        // and every other channel is zeroed, while arg1 and arg2 keep the scaled
                        // RGB and W progress.
                        case CCT_Lamp:
                            r = cw;
                            g = ww;
                            b = 0;
                            cw = 0;
                            ww = 0;
                            break;
                        case RGBW_Lamp:
                            // For an RGBW lamp the scaled W progress fills the cw slot, so
                            // progressW 100 gives cw 255. The RGB progress stays in arg1, and ww
                            // and arg2 are cleared.
                            cw = scaleValue(light.getProgressW(), 0);
                            arg1 = scaleValue(light.getProgressRGB(), 0);
                            arg2 = 0;
                            ww = 0;
                            break;
                        case RGB_CCT_Lamp://直接发送，不用补
                            // For an RGB_CCT lamp the extra channels are cleared, and when isOnly
                            // is true only r, g and b are sent through the three-channel call
                            // below.
                            cw = 0;
                            ww = 0;
                            arg1 = 0;
                            arg2 = 0;
                            break;
                        default:
                            break;
                    }
                    // With isOnly false nothing is sent; the task only logs.
                    if (isOnly) {
                        if (light.getType().equals(LightEnum.RGB_CCT_Lamp)) {
                            controller.setStaticColor_1_3(r, g, b);
                            Log.e(TAG, "3通道："+ r+" "+ g +" "+ b);
                        }else {
                            controller.setStaticColor_1_5(r, g, b, cw, ww, arg1, arg2);
                        }
                    }else {
                        Log.e(TAG, "不发送cct："+ arg2);
                    }
                }
            });
        }
    }

    /**
     * Unlike setStaticColor_1_5, this variant has no three-channel path and always sends the
     * seven-value frame once queued.
     */
    public void setStaticColor_1_5_nw(final SkyDanceController controller, final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller || null == light)
                return;
            if (!light.isOn()) {
                return;
            }
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    int r = light.getRed();
                    int g = light.getGreen();
                    int b = light.getBlue();
                    int cw = light.getWw();
                    int ww = light.getNw();
                    int arg1 = scaleValue(light.getProgressRGB(), 0);
                    int arg2 = scaleValue(light.getProgressW(), 0);
                    //颜色的同步
                    switch (light.getType()) {
                        case CCT_Lamp:
                            // As in setStaticColor_1_5, except that arg2 is also zeroed for a CCT
                            // lamp.
                            r = cw;
                            g = ww;
                            b = 0;
                            cw = 0;
                            ww = 0;
                            arg2 = 0;
                            break;
                        case RGB_CCT_Lamp:
                            // For an RGB_CCT lamp the colour slots are zeroed and the white
                            // channels and both scaled progress values are kept, so the frame
                            // carries only the white part.
                            r = 0;
                            g = 0;
                            b = 0;
                            break;
                        default:
                            break;
                    }
                    Log.e(TAG, "色温：接收不到，补发静态命令");
                    controller.setStaticColor_1_5(r, g, b, cw, ww, arg1, arg2);
                }
            });
        }
    }

    // 将0-100的进度换算到minValue-255之间
    private int scaleValue(int progressValue, int minValue) {
        // Integer arithmetic that truncates: with minValue 0, progress 50 gives 50*255/100 = 127;
        // with minValue 10 it gives 50*245/100 + 10 = 122 + 10 = 132. Progress 0 yields minValue
        // and 100 yields 255, so inputs within 0-100 stay within minValue-255.
        return progressValue * (255 - minValue) / 100 + minValue;
    }

    /**
     * 初始化速度和模式
     *
     * @param controller
     * @param light
     */
    public void initModeAndSpeed(final SkyDanceController controller, final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller || null == light)
                return;
            if (!light.isOn()) {
                return;
            }
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // The first and third arguments are fixed, and the middle one is the light's
                    // RGB progress scaled to 0-255.
                    controller.setCommonPatterm(1, scaleValue(light.getProgressRGB(), 0), 7);
                }
            });
        }
    }

    public void modeAdd(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            // The controller comes from the light itself. A missing light, a light that is off, or
            // a light with no controller queues nothing.
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "短按mode加");
                    // Short presses pass 1 (add) or 2 (subtract) as the first argument with 0 as
                    // the second; the long-press methods pass 0 first and a value second.
                    controller.setMode(1, 0);
                }
            });
        }
    }

    public void modeSub(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "短按mode减");
                    controller.setMode(2, 0);
                }
            });
        }
    }

    public void modeAddLongClick(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "长按mode加");
                    // Long-press add; the single-thread pool keeps it in order with the short
                    // presses queued around it.
                    controller.setMode(0, 0xcf);
                }
            });
        }
    }

    public void modeSubLongClick(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "长按mode减");
                    controller.setMode(0, 1);
                }
            });
        }
    }

    public void speedAdd(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "speed加");
                    // Speed follows the same split as mode: short presses put 1 or 2 in the first
                    // byte, and long presses put 0 there with a value in the second.
                    controller.setSpeed(ByteUtil2.intToByte(1), ByteUtil2.intToByte(0));
                }
            });
        }
    }

    public void speedSub(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "speed减");
                    controller.setSpeed(ByteUtil2.intToByte(2), ByteUtil2.intToByte(0));
                }
            });
        }
    }

    public void speedSubLong(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "长按speed减");
                    controller.setSpeed(ByteUtil2.intToByte(0), ByteUtil2.intToByte(1));
                }
            });
        }
    }

    public void speedAddLong(final Light light) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "长按speed加");
                    // Long-press add sends 10 in the second byte, while long-press subtract sends
                    // 1.
                    controller.setSpeed(ByteUtil2.intToByte(0), ByteUtil2.intToByte(10));
                }
            });
        }
    }

    public void setMusic(final Light light, final int value) {
        // There is no connection check here, and tasks go to the fixed pool, so successive music
        // values may reach the controller in any order.
        if (null == light || !light.isOn()) {
            return;
        }
        final SkyDanceController controller = light.getController();
        if (null == controller) {
            return;
        }
        multiThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "音乐" +value);
                controller.setMusic(value);
            }
        });
    }

    public void setSingleSwitchStatus(final SkyDanceController controller, final boolean isChecked) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller)
                return;
            // Queued on the fixed pool; only a connected state and a non-null controller are
            // required.
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "准备开关状态:"+isChecked);
                    controller.setSingleSwitchStatus(isChecked);
                }
            });
        }
    }

    /**
     * 查询多路灯的开关状态
     */
    public void queryMutilSwitchState() {
        Log.e(TAG, "queryMutilSwitchState:");
        // The index and list are read when the task runs, so this queries whichever controller is
        // current at that moment.
        multiThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                Log.e(TAG, "queryMutilSwitchState   a:");
                {

                    Log.e(TAG, "controllersIndex:"+ApplicationUtil.controllersIndex);
                    Log.e(TAG, "ApplicationUtil.controllersList.size():"+ApplicationUtil.controllersList.size());

                    // Skips the query when the index is past the end of the list, for example
                    // after the list shrank.
                    if (ApplicationUtil.controllersIndex < ApplicationUtil.controllersList.size()) {
                        if (null != ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex)) {
                            ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).queryMutilSwitchState();
                            Log.e(TAG, "queryMutilSwitchState   e:");
                        }

                    }
                }
            }
        });
    }


    public boolean setMultiSwitchState() {
        if (null != ApplicationUtil.controllersList && ApplicationUtil.controllersList.size() > 0) {
            // Uses the current controller and reads the master switch flag at call time; that flag
            // is the return value whether or not a frame is queued.
            final SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            final boolean isChecked = ApplicationUtil.mIsOn;
            if (ConnectionManager.getInstance().isConnected()) {
                if (null == controller)
                    return isChecked;
                multiThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "总开关:"+isChecked);
                        // One byte per zone, 1 for on and 0 for off, at zone number - 1 (the list
                        // is sorted by zone descending; the reply is read back by zone number).
                        byte switchStatu[] = new byte[16];
                        // The new array is all zeros, so zones with no Light, or lights that are
                        // off, are sent as 0.
                        if (null != ApplicationUtil.mLight && ApplicationUtil.mLight.size() > 0) {
                            for (int i = 0; i < ApplicationUtil.mLight.size(); i++) {
                                // Zone ids must be 1 to 16 to fit the array; zone 3, for example,
                                // writes index 2.
                                switchStatu[ApplicationUtil.mLight.get(i).getZoneId() - 1] = ApplicationUtil.mLight.get(i).isOn() ? (byte) 1 : (byte) 0;
                            }
                        }
                        // One frame carries the master flag and all 16 per-zone bytes.
                        controller.setMultiSwitchState(isChecked, switchStatu);
                    }
                });
            }
            return isChecked;
        }
        // With no controllers nothing is sent and the result is false.
        return false;
    }

    // 有灯开着则全部关闭，否则全部打开，并保存
    public boolean getOnOff() {
        // A null list returns false and changes nothing.
        if (ApplicationUtil.mLight == null) {
            return false;
        }
        // If any light is on, all are switched off and false is returned. If none is on, including
        // an empty list, all are switched on and true is returned.
        boolean isOnOff = true;
        for (Light light : ApplicationUtil.mLight) {
            if (light.isOn()) {
                isOnOff = false;
                break;
            }
        }
        for (Light light : ApplicationUtil.mLight) {
            light.setOn(isOnOff);
        }
        // Saved after the flip, so the stored state matches what the caller will send.
        ApplicationUtil.saveLight();
        return isOnOff;
    }

    /**
     * 查询已经有的类型和区域
     *
     * @param controller
     */
    public void queryControllerTypeAndZone(SkyDanceController controller) {
        if (null != controller) {
            // Runs on the caller's thread and is not queued on either pool.
            Log.e(TAG, "queryControllerTypeAndZone："+ controller.getDeviceInfo().zoneId);
            controller.queryControllerTypeAndZome();
        }
    }

    public void setBrightness(final Light light, final int value) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // The first byte is fixed at 0, and the value goes through intToByte.
                    controller.setBrightness((byte) 0, ByteUtil2.intToByte(value));
                }
            });
        }
    }

    /**
     * Returns false when disconnected or when the light is missing or off. Returns true once the
     * command is queued, and also when the light has no controller.
     */
    public boolean setColorTemperature(final Light light, final int value) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return false;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller)
                return true;
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    controller.setColorTemperature((byte) 0, ByteUtil2.intToByte(value));
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param light
     */
    public void setColorSwitch(final Light light, final int printSwitch) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == light || !light.isOn()) {
                return;
            }
            final SkyDanceController controller = light.getController();
            if (null == controller) {
                return;
            }
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // Three-byte payload: two fixed leading bytes, then printSwitch in the third.
                    byte[] colorSwtich = new byte[3];
                    colorSwtich[0] = (byte) 8;
                    colorSwtich[1] = (byte) 0;
                    colorSwtich[2] = ByteUtil2.intToByte(printSwitch);
                    controller.setColorSwitch(colorSwtich);
                }
            });
        }
    }

    public void querySceneNameAll(final SkyDanceController controller) {
        if (null != controller) {
            try {
                // 控制已经更换了，丢弃该命令
                if (!controller.equals(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex))) {
                    Log.e(TAG, "已经更换控制");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Scenes 1 to 8 are queried with 200 ms between them, which holds the single
                    // thread for about 1.6 s, so commands queued behind it wait. An interrupt ends
                    // the loop early.
                    for (int i = 1; i <= 8; i++) {
                        try {
                            {
                                controller.queryScene((byte) i);
                                Thread.sleep(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
        }
    }

    public void querySceneName(final SkyDanceController controller, final int position) {
        if (null != controller) {
            try {
                // 控制已经更换了，丢弃该命令
                if (!controller.equals(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex))) {
                    Log.e(TAG, "已经更换控制");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        {
                            controller.queryScene((byte) position);
                            // The pause holds the single thread, so the next queued frame leaves
                            // at least 150 ms later.
                            Thread.sleep(150);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 查询控制器所拥有的定时器
     *
     * @param controller
     */
    public void queryPattermTimer(final SkyDanceController controller, final int position) {
        // Needs both the timer feature and a connection. Only the missing feature is logged; a
        // disconnected state drops the request silently.
        if (ApplicationUtil.mIsTimer && ConnectionManager.getInstance().isConnected()) {
            if (null != controller) {
                try {
                    // 控制已经更换了，丢弃该命令
                    if (!controller.equals(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex))) {
                        Log.e(TAG, "已经更换控制");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                singleThreadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        controller.queryPattermTimer((byte) position);
                        try {
                            // Spaces out the next frame on the single thread by 100 ms.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            if (!ApplicationUtil.mIsTimer) {
                Log.e(TAG, "没有定时功能");
            }
        }
    }

    public void setPattermTimer(final SkyDanceController controller, final List<TimerEntity> datas) {
        if (!ConnectionManager.getInstance().isConnected()) {
            return;
        }
        if (null != controller) {
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The list is passed as given and read when the task runs; the 200 ms
                        // pause spaces the next frame.
                        controller.setPartermTimer(datas);
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setPattermTimerDelete(final SkyDanceController controller, final List<TimerEntity> datas, final int index) {
        if (!ConnectionManager.getInstance().isConnected()) {
            return;
        }
        if (null != controller) {
            // the screen removes the entry from the shared list right after this call
            final TimerEntity timer = datas.get(index);
            // The copy is taken on the caller's thread before the entry is removed, so the frame
            // still holds the deleted entry. index must be valid at call time, or get throws.
            final List<TimerEntity> timers = new ArrayList<>(datas);
            singleThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The entry is flagged on the worker thread just before the copy, which
                        // holds the same object, is sent.
                        timer.setShouldMove2Next(false);
                        controller.setPartermTimer(timers);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setSceneName(final SkyDanceController controller, final int position, final String name) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller)
                return;
            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The second byte is fixed at 0 and the name is passed as given.
                    controller.setScene((byte) position, (byte) 0, name);
                }
            });
        }
    }
    // ////////////////// 多路LED控制器的区域设置、添加、删除 /////////////////

    /**
     * 删除分区
     *
     * @param position 在已激活分区中的序号
     */
    public void setControllerZoneDel(final int position) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == ApplicationUtil.zoneIds) {
                return;
            }
            //计算去掉非激活分区后的选择下标
            int listIndex = 0;
            // Maps position among active zones to a slot index. For zoneIds 0x81, 0x00, 0x83, 0x84
            // and position 1, slot 0 is counted as active 0, slot 1 is skipped, and slot 2
            // matches, so listIndex is 2.
            for (int i = 0; i < ApplicationUtil.zoneIds.length; i++) {
                int zoneId = 0xff & ApplicationUtil.zoneIds[i];
                if ((zoneId & 0x80) == 0x80) {
                    int id = zoneId & 0x1f;//取后5位
                    if (id > 0) {//id>0表示为激活分区
                        if (listIndex == position) {
                            listIndex = i;
                            break;
                        }
                        listIndex++;
                    }
                }
            }

            // The array is changed on the caller's thread before sending. A cleared 0x00 slot
            // lacks 0x80, so the free-slot search treats it as free.
            ApplicationUtil.zoneIds[listIndex] = 0x00;
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    // The task sends the whole shared array to whichever controller is current
                    // when it runs.
                    ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).setControllerZone(
                            ApplicationUtil.zoneIds);
                }
            });
        }
    }

    /**
     * isFree true returns the first slot that has 0x80 set with id 0, or that lacks 0x80, and
     * returns -1 if there is none. isFree false walks the active zones comparing signed byte
     * values. If it returns early, the result is a slot index; otherwise it returns the tracked
     * maximum byte as a signed int.
     */
    public int getZoneIndex(boolean isFree) {
        if (null == ApplicationUtil.zoneIds) {
            return 0;
        }
        // As a signed byte this is -128. An active byte has 0x80 set and low five bits above 0, so
        // it is at least 0x81 (-127) and the first active slot always exceeds this start value.
        byte maxUseZone = (byte) 0x80;
        for (int i = 0; i < ApplicationUtil.zoneIds.length; i++) {
            byte zoneId = ApplicationUtil.zoneIds[i];
            if ((zoneId & 0xff & 0x80) == 0x80) {
                int id = zoneId & 0x1f;//取后5位
                if (isFree && id == 0 || !isFree && id > 0) {
                    if (isFree || id <= 0 || zoneId <= maxUseZone) {
                        return i;
                    }
                    maxUseZone = zoneId;
                }
            } else {
                if (isFree) {
                    return i;
                }
            }

        }
        if (!isFree) {
            return maxUseZone;
        }
        return -1;
    }

    /**
     * 添加分区
     */
    public boolean setControllerZoneAdd(final SkyDanceController controller, final int arae) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == ApplicationUtil.zoneIds) {
                return false;
            }
            int freeIndex = getZoneIndex(true);
            // A free slot 3 gives 3 + 1 - 128 = -124, which is byte 0x84: the high bit marks it
            // active and the low five bits give zone 4, so the zone number is the slot plus one.
            int zoneId = freeIndex + 0x01 - 0x80;
            //增加一个位，再修改为激活状态
            if (freeIndex >= 0) {
                // The shared array is updated before sending; true is returned even when
                // controller is null and no frame is queued.
                ApplicationUtil.zoneIds[freeIndex] = (byte) zoneId;
            } else {
                // -1 from getZoneIndex means every slot is in use.
                return false;//没有空闲分区
            }
            if (null != controller) {
                multiThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        controller.setControllerZone(ApplicationUtil.zoneIds);
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    public void math(final SkyDanceController controller) {
        if (ConnectionManager.getInstance().isConnected()) {
            if (null == controller)
                return;
            // Queued on the fixed pool once connected and given a controller.
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    controller.math();
                }
            });
        }

    }

    /**
     * 设置控制器编号和名字
     *
     * @param light
     */
    public void setControllerNumberAndName(final Light light) {
        if (!ConnectionManager.getInstance().isConnected() || light == null || light.getName() == null) {
            return;
        }
        final SkyDanceController controller = light.getController();
        if (controller != null) {
            final byte[] type;

            // The name is cut to 14 bytes and written back into the light, so the light shows what
            // the controller will store.
            final byte[] nameByte = ByteUtil2.getStringBytes14(light.getName());
            light.setName(ByteUtil2.getBytesString(nameByte));
            // 产品类型
            type = IndexDataUtil.getDeviceType(light.getType());
            multiThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Sixteen-byte field: type byte, a zero byte, then up to 14 name bytes, with
                    // any unused tail left as zero.
                    byte nameBytes[] = new byte[16];

                    nameBytes[0] = type[1];
                    nameBytes[1] = 0;

                    // Copies at most 14 bytes, so the copy ends inside the 16-byte field.
                    System.arraycopy(nameByte, 0, nameBytes, 2, nameByte.length < 14 ? nameByte.length : 14);

                    controller.setControllerNumberAndName(nameBytes);
                }
            });
        }
    }

    public void recallScenePatterm(final SkyDanceController controller, final int position) {
        if (ConnectionManager.getInstance().isConnected()) {
            // Queued on the fixed pool when connected, with the scene position passed unchanged;
            // rememberScenePatterm below follows the same path.
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    controller.recallScenePatterm(position);
                }
            });
        }
    }

    public void rememberScenePatterm(final SkyDanceController controller, final int position) {
        if (ConnectionManager.getInstance().isConnected()) {
            multiThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    controller.rememberScenePatterm(position);
                }
            });
        }
    }

    public void resetWifi() {
        // Runs on the caller's thread with no connection check, and builds the manager first if a
        // scan cleared it.
        resetApSettingMgr();
        if (null != ApplicationUtil.apSettingMgr) {
            ApplicationUtil.apSettingMgr.resetWifi();
        }
    }

    /**
     * 查询控制器编号和名字
     */
    public void queryControllerNumberAndName(SkyDanceController controller) {
        if (controller != null) {
            // Sent from the caller's thread, not queued.
            controller.queryControllerNumberAndName();
        }
    }

    public void connect(SkyDanceController mController) {
        // Delegates straight to the net manager on the caller's thread.
        skyDanceNetManager.connect(mController);
    }

    /**
     * 同步时钟
     */
    public void setConrectClock(final SkyDanceController controller) {
        // The clock is read when the task runs, so the time sent is the moment of sending, not of
        // the call.
        multiThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                int dateTime[] = new int[7];
                Calendar rightNow = Calendar.getInstance();
                // Seven fields: two-digit year (year mod 100), month plus 1 because Calendar
                // months start at 0, day of month, weekday minus 1 so Sunday (Calendar 1) is 0 and
                // Saturday is 6, then 24-hour hour, minute and second.
                dateTime[0] = rightNow.get(Calendar.YEAR)%100;
                dateTime[1] = rightNow.get(Calendar.MONTH) + 1;
                dateTime[2] = rightNow.get(Calendar.DAY_OF_MONTH);
                dateTime[3] = rightNow.get(Calendar.DAY_OF_WEEK) - 1;// 星期几，0表示星期天
                dateTime[4] = rightNow.get(Calendar.HOUR_OF_DAY);
                dateTime[5] = rightNow.get(Calendar.MINUTE);
                dateTime[6] = rightNow.get(Calendar.SECOND);
                // With a null controller the clock is read but nothing is sent.
                if (controller != null) {
                    controller.setConrectClock(dateTime);
                }
            }
        });
    }

}
