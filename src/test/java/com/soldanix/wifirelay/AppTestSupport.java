package com.soldanix.wifirelay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.skydance.bean.ControllerListMgr;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.standin.ControllerStandIn;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the phone on WiFi with its permissions, the controller stand-in on loopback, and the app
 * started from HomeActivity (never destroyed: its onDestroy ends the process).
 */
public abstract class AppTestSupport {
    protected ControllerStandIn device;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;

    @Rule
    public TestName test = new TestName();

    @Before
    public void startDevice() throws Exception {
        // Boolean.getBoolean reads a system property, not an environment variable.
        if (Boolean.getBoolean("app.log")) { // -Dapp.log=true: the app's log on stdout
            org.robolectric.shadows.ShadowLog.stream = System.out;
            System.out.println("=== " + test.getMethodName());
        }
        device = new ControllerStandIn(48898, 8899).start();
        // WiFi must read as connected before HomeActivity starts, or the app takes the no-network
        // path.
        setWifi(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }

    /** Ends the app session as a process end would, so the next test starts afresh (the managers are singletons). */
    @After
    public void endSession() throws Exception {
        // Stopped first, so nothing answers while the app's state is torn down.
        device.stop();
        Field instance = ConnectionManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        if (manager != null) {
            set(manager, "mIsConnectionSuccessful", true);
            set(manager, "mSending", false);
            // Clearing the singleton field makes the next test's ConnectionManager a new one.
            instance.set(null, null);
        }
        // Each controller is released before the list is cleared; otherwise its link would stay
        // open into the next test.
        for (SkyDanceController c : ApplicationUtil.controllersList) {
            c.release();
        }
        ApplicationUtil.controllersList.clear();
        if (ControllerListMgr.netDao != null) {
            ControllerListMgr.netDao.releaseOldSocket();
        }
        set(null, EventBus.class, "defaultInstance", null);
    }

    /**
     * Looks the field up on the object's own class only; an inherited or static field needs the
     * overload with a type.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        set(o, o.getClass(), name, value);
    }

    private static void set(Object o, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Starts HomeActivity as the launcher does and waits until the Lights tab shows the controller's zones. The app
     * gives a connect 3 s of real time; on a loaded machine the first one can run out while HomeActivity is still
     * being set up, and then the user's refresh scans again. Then waits for the sync after connect to end.
     */
    protected HomeActivity startConnected() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        try {
            waitFor("connected with zones", () -> zonesShown(device));
        } catch (AssertionError slow) {
            home.onRefresh();
            waitFor("connected after a refresh", () -> zonesShown(device));
        }
        quiet();
        return home;
    }

    /** Waits until the app has sent all it queued (the sync after connect, a screen's first frames). */
    protected void quiet() {
        int n;
        do {
            n = device.log().size();
            settle(400);
        } while (device.log().size() != n);
    }

    /** The Lights tab's card of the zone with this name. */
    protected View card(String name) {
        // Only cards laid out as children are searched, so a card scrolled out of view is not
        // found.
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_text);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** Every zone of this controller is on the Lights tab. */
    protected boolean zonesShown(ControllerStandIn c) {
        List<String> shown = texts(home);
        for (ControllerStandIn.Zone zone : c.zones().values()) {
            // Zones are matched by their shown name only, so two zones with the same name count as
            // one.
            if (!shown.contains(zone.name)) {
                return false;
            }
        }
        return true;
    }

    protected static void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the state, the WiFi type, subtype 0, available, and the plain state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Both the WiFi entry and the active network are set, so a lookup by type and a lookup of
        // the active network agree.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                // Boolean.TRUE.equals treats a null result as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // An exception from the condition fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
            // The deadline is checked only after the condition, so the condition always gets at
            // least one try.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
        }
    }

    /** Lets posted work and the controller's answers run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs work posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown TextViews of an activity's window. */
    public static List<String> texts(android.app.Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, INVISIBLE and GONE
        // alike.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A media store that holds nothing; a test's own store overrides what it answers. */
    public abstract static class EmptyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
