/*
 * Application subclass that holds process-wide state in static fields: the controller list with
 * the index of the current controller, the lights and scenes, Wi-Fi info, and flags read by other
 * screens. onCreate stores the application context first, because the static helpers and the load
 * and save methods all use it. It then sets up the image loader, loads the saved lights, starts
 * optional modules by reflection and caps the picker size. Lights, scenes and the MAC are saved
 * and read whole through UtilObjectToSharedPreferences under fixed keys.
 */
package com.soldanix.relay.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.soldanix.base.IComponentApplication;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.util.UtilObjectToSharedPreferences;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application
 */
public class ApplicationUtil extends Application {
    /**
     * 控制器集合，控制器列表会用到
     */
    public static List<SkyDanceController> controllersList = new ArrayList<SkyDanceController>();
    /**
     * 控制器集合下标 ， 指向当前操作的控制器
     */
    public static int controllersIndex = 0;
    public static byte[] zoneIds;
    public static byte[] deviceType;

    public static Light musicLight;

    /**
     * AP 设置
     */
    public static APSettingMgr apSettingMgr;
    /**
     * Set in onCreate. Every static helper that reads it gets null before that point.
     */
    private static Context mContext;
    private static ApplicationUtil mThis;
    public static int maxLight = 16;

    /**
     * Replaced wholesale by readLight and written back as a whole by saveLight.
     */
    public static List<Light> mLight = new ArrayList<>();
    public static boolean mIsOn = true;
    public static boolean mIsDirectDevice = false;
    public static boolean mIsTimer = false;

    /**
     * Reset to false by SceneTimerActivity in both onCreate and onStart.
     */
    public static boolean editTimerSave;

    public static boolean mIsSendingNw = true;
    public static Map<Integer, List<Light>> mLightMap = new HashMap<>();
    private static final String TAG = "ApplicationUtil";
    public static List<WifiInfo> wifiInfosList = new ArrayList<>();
    /**
     * Storage keys for UtilObjectToSharedPreferences. Renaming one leaves the data saved under the
     * old key unreachable.
     */
    private static final String SP_KEY_LIGHT = "SP_KEY_LIGHT";
    private static final String SP_KEY_SCENEN = "SP_KEY_SCENEN";
    private static final String SP_KEY_MAC = "MAC";
    /**
     * onCreate loads the lights but not the scenes, so this list stays empty until readScenes is
     * called.
     */
    public static List<LightScene> mLightScenes = new ArrayList<>();


    /**
     * 设备类型
     */
    public static final String WIFIRELAYDIM = "0101";
    public static final String WIFIRELAYDIM2 = "0102";
    public static final String WIFIRELAYDIM3 = "0103";
    public static final String WIFIRELAYDIM4 = "0104";
    public static final String WIFIRELAYDIM5 = "0105";
    public static final String WIFIRELAYDIM8 = "0108";
    public static final String WIFIRELAYDIM12 = "010B";
    public static final String WIFIRELAYDIM16 = "010C";
    public static final String WIFIRELAYDIM24 = "010D";
    public static final String WIFIRELAYWWNW = "0112";
    public static final String WIFIRELAYRGB = "0113";
    public static final String WIFIRELAYRGBW = "0114";
    public static final String WIFIRELAYRGBWWNW = "0115";
    public static final String WIFIRELAYWWNWCW = "0123";


    public static final String WIFIRELAYRGBmSPI = "0231";
    public static final String WIFIRELAYRGBmDMX = "0431";

    /**
     * Works only after onCreate has set the static context.
     */
    public static String getRString(int id) {
        return getContext().getResources().getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mThis and mContext are set before anything else because readLight and
        // modulesApplicationInit read them.
        mThis = this;
        mContext = getApplicationContext();
        initImageLoader(mContext);
        readLight();

        modulesApplicationInit();
        // getDimension returns pixels and the cast truncates them. Example: 60.7 becomes 60, which
        // is then capped to 48; 40 stays 40.
        Constant.pickerWH = (int) mContext.getResources().getDimension(R.dimen.picker_wh);
        if (Constant.pickerWH > 48) {
            Constant.pickerWH = 48;
        }
    }

    /**
     * 需要初始化的模块
     */
    private static final String[] MODULESLIST = {
            "com.soldanix.socketservice.ApplicationU",
    };

    /**
     * 模块初始化
     */
    private void modulesApplicationInit() {
        // Each name is loaded by reflection and built with its no-argument constructor. Only
        // instances of IComponentApplication get init(mThis). A class that cannot be found or
        // built is printed and skipped, so each module is optional.
        for (String moudles : MODULESLIST) {
            try {
                Class<?> moduleClass = Class.forName(moudles);
                Object module = moduleClass.newInstance();
                if (module instanceof IComponentApplication) {
                    ((IComponentApplication) module).init(mThis);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static ApplicationUtil getThis() {
        return mThis;
    }

    public static DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
            .delayBeforeLoading(100).cacheInMemory(true).cacheOnDisk(false).considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(0)).handler(new Handler()).build();

    /**
     * LIFO makes the most recently requested image load first. The worker threads run two steps
     * below normal priority, which is 5 - 2 = 3.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        config.defaultDisplayImageOptions(options);
        ImageLoader.getInstance().init(config.build());
    }

    // 判断应用是否在前台
    public static boolean isAppForground(Context mContext) {
        // Looks only at the top task. The result is true when no task is returned or when the top
        // activity belongs to this package.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName() {
        PackageManager manager = mContext.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            name = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * 判断apk是否处于debug模式
     *
     * @return true 是 debug 模式  false 是 release 模式
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = getContext().getApplicationInfo();
            // Tests the debuggable flag of the installed app. Any exception gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity. An
     * Application or any other non-wrapper context yields null.
     */
    public static Activity contextToActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return contextToActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * 判断wifi是否已连接
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manage = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the Wi-Fi network type and reports whether it is connected.
        NetworkInfo networkInfo = manage.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 只关闭非主界面的界面
     */
    public static void finishActivity() {
        ActivityContainer.getInstance().removeAllActivityNotHome();
    }


    /**
     * 保存设备
     */
    public static void saveLight() {
        // Writes the whole mLight list under SP_KEY_LIGHT.
        Log.e(TAG, "保存设备");
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_LIGHT, mLight);
    }

    /**
     * 保存指定设备（区域）
     */
    public static void saveLight(Light light) {
        // Replaces every entry whose zoneId matches, not only the first one, and then saves the
        // whole list. A light with no match is not added, but the list is still saved.
        if (null != mLight) {
            for (int i = 0; i < mLight.size(); i++) {
                if (mLight.get(i).getZoneId() == light.getZoneId()) {
                    mLight.set(i, light);
                }
            }
            saveLight();
        }

    }

    /**
     * 读取设备
     */
    public static List<Light> readLight() {
        // The stored object is cast to a list of Light without a check. When nothing is stored,
        // the result is a new empty list.
        Object obj = UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_LIGHT);
        if (null != obj) {
            mLight = (List<Light>) obj;
        } else {
            mLight = new ArrayList<>();
        }
        return mLight;
    }


    /**
     * 根据 zoneid 获取设备
     */
    public static Light getListByZoneId(int zoneId) {
        // Returns the first light with this zoneId, or null if none matches.
        if (null != mLight) {
            for (int i = 0; i < mLight.size(); i++) {
                Light light = mLight.get(i);

                if (light.getZoneId() == zoneId) {
                    return light;
                }
            }
        }

        return null;
    }

    /**
     * 保存场景
     */
    public static void saveScene() {
        // Writes the whole scene list under SP_KEY_SCENEN.
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_SCENEN, mLightScenes);
    }

    /**
     * 读取场景
     */
    public static List<LightScene> readScenes() {
        Object obj = UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_SCENEN);
        if (null != obj) {
            mLightScenes = (List<LightScene>) obj;
        } else {
            // 首次运行还没存场景：先给出默认场景，连接时主控报来的场景名才不会丢
            mLightScenes = defaultScenes();
        }
        return mLightScenes;
    }

    /**
     * 8 个默认场景，id 0~7，名称 "Scene 1"~"Scene 8"
     */
    public static List<LightScene> defaultScenes() {
        List<LightScene> scenes = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            LightScene scene = new LightScene();
            scene.setId(i);
            scene.setName("Scene " + ((i + 1)));
            scenes.add(scene);
        }
        return scenes;
    }


    /**
     * 保存 mac 地址
     */
    public static void saveMac(String mac) {
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_MAC, mac);
    }

    /**
     * 读取 mac地址
     */
    public static String readMac() {
        // Returns null when no MAC has been saved.
        Object obj = UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_MAC);
        if (null != obj) {
            return (String) obj;
        }
        return null;
    }

    /**
     * 获取显示的Mac地址
     */
    public static String getImgMacName() {
        // Wraps the MAC in parentheses, so X becomes (X). It prefers the current controller and
        // falls back to the saved MAC when the list is empty or the lookup throws, for example
        // when controllersIndex is out of range. It returns null when neither source has a MAC.
        String mac = null;
        try {

            if (controllersList != null && controllersList.size() > 0) {
                mac = "(" + controllersList.get(controllersIndex).getMac() + ")";
            } else {
                String youMac = ApplicationUtil.readMac();
                if (youMac != null) {
                    mac = "(" + youMac + ")";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String youMac = ApplicationUtil.readMac();
            if (youMac != null) {
                mac = "(" + youMac + ")";
            }
        }
        return mac;
    }

    /**
     * 是否显示定时器：定时器功能开启且当前控制器有已开启的定时器
     */
    public static boolean isShowTimer() {
        boolean isView = false;
        // With the timer feature off, the answer is false without looking at any controller.
        if (!mIsTimer) {
            return false;
        }
        try {
            // An index out of range throws here. The catch turns that into false.
            SkyDanceController controller = controllersList.get(controllersIndex);
            if (controller != null) {
                for (int i = 0; i < controller.timerData.size(); i++) {
                    TimerEntity entity = controller.timerData.get(i);
                    // One enabled timer is enough, so the loop stops at the first one.
                    if (entity.isOnOff()) {
                        isView = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            isView = false;
        }
        return isView;
    }
}
