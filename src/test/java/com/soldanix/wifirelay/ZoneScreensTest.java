package com.soldanix.wifirelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.fragment.CCTFragment;
import com.soldanix.relay.fragment.DimmerFragment;
import com.soldanix.relay.fragment.RGBFragment;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.view.dialog.DialogFragmentSetRGB;
import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Issue 6, jobs 4 to 9: the zone screens opened from the Lights tab (zones 1 dimmer .. 5 RGB+CCT). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoneScreensTest extends AppTestSupport {
    /** The stand-in's zones 1 to 5: dimmer, CCT, RGB, RGBW, RGB+CCT; 1 and 3 are on. */
    private static final String[] NAMES = {"Hall", "Bedroom", "Kitchen", "Garden", "Studio"};

    @Test
    public void aZonePictureOpensItsScreenAndTheTitlePowerSwitchesIt() {
        startConnected();
        // Bedroom starts off, so tapping its picture must open no screen.
        card("Bedroom").findViewById(R.id.recycler_lights_img).performClick();
        settle(100);
        assertNull("an off zone opens nothing", shown());

        // The expected screen class for each zone, in NAMES order; the RGBW and RGB+CCT zones
        // share RGBFragment with the RGB zone.
        Class<?>[] screens = {DimmerFragment.class, CCTFragment.class, RGBFragment.class, RGBFragment.class,
                RGBFragment.class};
        for (int i = 0; i < NAMES.length; i++) {
            // Zones that are off are switched on first, because otherwise their picture would open
            // nothing.
            if (!device.isOn(i + 1)) {
                switchOn(NAMES[i]);
            }
            Fragment f = open(NAMES[i]);
            assertEquals(NAMES[i], screens[i], f.getClass());
            // The title's left image closes the screen, after which no detail fragment is shown.
            f.getView().findViewById(R.id.view_title_left_img).performClick();
            settle(50);
            assertNull(shown());
        }

        Fragment f = open("Hall");
        // The title's right image toggles power: switching off sends 0x0A with data {0} and shows
        // the dimmer's translucent cover, and a second press switches the zone back on and hides
        // the cover.
        f.getView().findViewById(R.id.view_title_right_img).performClick();
        waitFor("0x0A off", () -> !device.isOn(1));
        assertArrayEquals(new byte[]{0}, last(0x0A, 1).data);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fragment_dimmer_translucent).getVisibility());
        f.getView().findViewById(R.id.view_title_right_img).performClick();
        waitFor("0x0A on", () -> device.isOn(1));
        assertEquals(View.GONE, f.getView().findViewById(R.id.fragment_dimmer_translucent).getVisibility());
    }

    /** As when the phone brings a zone screen back after it ended the app: HomeActivity holds no light for it. */
    @Test
    public void aScreenWithoutItsLightOpensAndItsPowerButtonSendsNothing() {
        // Each screen is added with only its light type in the arguments, so HomeActivity holds no
        // light for it; no 0x0A frame after all three clicks shows the power button sent nothing.
        startConnected();
        Fragment[] screens = {new DimmerFragment(), new CCTFragment(), new RGBFragment()};
        LightEnum[] types = {LightEnum.Dimmer, LightEnum.CCT_Lamp, LightEnum.RGB_Lamp};
        for (int i = 0; i < screens.length; i++) {
            Bundle args = new Bundle();
            args.putString(Constant.actToFraKey, types[i].name());
            screens[i].setArguments(args);
            // commitNow attaches the fragment and creates its view at once, so getView is not null
            // on the next line.
            home.getSupportFragmentManager().beginTransaction().add(R.id.activity_home_frame, screens[i]).commitNow();
            screens[i].getView().findViewById(R.id.view_title_right_img).performClick();
            home.getSupportFragmentManager().beginTransaction().remove(screens[i]).commitNow();
        }
        settle(300);
        assertTrue(device.frames(0x0A).isEmpty());
    }

    @Test
    public void dimmingSendsTheLevelAndShowsThePercentage() {
        startConnected();
        View v = open("Hall").getView();
        View strip = v.findViewById(R.id.fragment_dimmer_img);
        // the strip is the screen less 20dp each side; the level is the picker's left over that span less the picker
        int picker = v.findViewById(R.id.fragment_dimmer_picker).getLayoutParams().width;
        // For example, a 300 px strip and a 40 px picker give x = 130 + 20 = 150, the middle of
        // the strip, which must arrive as level 127 of 255 and show as 50%.
        int x = (strip.getWidth() - picker) / 2 + picker / 2;
        touch(strip, x, 10);
        waitFor("0x07 50%", () -> device.zones().get(1).level == 127);
        // The 0x07 frame carries {0, level}.
        assertArrayEquals(new byte[]{0, 127}, last(0x07, 1).data);
        assertEquals("50%", ((TextView) v.findViewById(R.id.fragment_dimmer_text)).getText().toString());
    }

    @Test
    public void cctStripsAndSeekBarSendTemperatureBrightnessAndStaticColour() {
        startConnected();
        switchOn("Bedroom");
        View v = open("Bedroom").getView();
        View temperature = v.findViewById(R.id.fragment_cct_lamp_img);
        // The strip's last pixel must send 0x0D with data {0, 255}.
        touch(temperature, temperature.getWidth() - 1, 10);          // right end: all neutral white
        // The test treats ApplicationUtil.mIsSendingNw turning false as the sign that the 0x0D was
        // answered.
        waitFor("0x0D answered", () -> !ApplicationUtil.mIsSendingNw);
        assertArrayEquals(new byte[]{0, (byte) 255}, last(0x0D, 2).data);
        // Advancing the paused clock by 600 ms runs any delayed work due in that time before the
        // next touch.
        idleFor(600);                                                 // the reply came in time: 0x0D stays
        touch(temperature, temperature.getWidth() / 2, 10);           // middle: about half neutral
        waitFor("second 0x0D", () -> device.frames(0x0D).size() == 2);
        int nw = last(0x0D, 2).data[1] & 0xFF;
        // The middle of the strip is only checked for a range, 101 to 154, so the picker width and
        // rounding don't matter.
        assertTrue("nw " + nw, nw > 100 && nw < 155);
        touch(temperature, 0, 10);                                    // left end: all warm white
        waitFor("third 0x0D", () -> device.frames(0x0D).size() == 3);
        assertArrayEquals(new byte[]{0, 0}, last(0x0D, 2).data);

        View brightness = v.findViewById(R.id.fragment_cct_lamp_img2);
        // margin is half of the width the brightness strip lacks compared with the screen; for
        // example a 400 px screen, a 360 px strip and a 40 px picker give margin 20 and x = 20 +
        // 320 / 2 = 180.
        int margin = (v.getWidth() - brightness.getWidth()) / 2;
        int picker = v.findViewById(R.id.fragment_cct_lamp_picker2).getLayoutParams().width;
        touch(brightness, margin + (v.getWidth() - 2 * margin - picker) / 2, 10);   // the code reckons from the screen's edge: 50%
        waitFor("0x07", () -> device.zones().get(2).level == 127);
        assertEquals("50%", ((TextView) v.findViewById(R.id.fragment_cct_lamp_text)).getText().toString());

        SeekBar seek = (SeekBar) v.findViewById(R.id.fragment_cct_lamp_seek);
        // Counting the 0x01 frames before the tap makes the wait end only on a new one.
        int before = device.frames(0x01).size();
        tap(seek, seek.getWidth() / 4);
        // The progress is read back after the tap, not assumed from the quarter-width touch.
        int p = seek.getProgress();
        waitFor("0x01", () -> device.frames(0x01).size() > before);
        // [warm, neutral, 0, 0, 0, brightness, white]
        byte[] d = last(0x01, 2).data;
        assertEquals(7, d.length);
        // Warm 255 and neutral 0 remain from the left-end touch; brightness is p * 255 / 100 in
        // integer arithmetic, so p = 25 gives 63.
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, 0, 0, (byte) (p * 255 / 100)}, Arrays.copyOf(d, 6));
        assertEquals(p + "%", ((TextView) v.findViewById(R.id.fragment_cct_lamp_text)).getText().toString());
    }

    @Test
    public void cctTemperatureFallsBackToStaticColourWhenNoReplyComes() {
        startConnected();
        switchOn("Bedroom");
        View temperature = open("Bedroom").getView().findViewById(R.id.fragment_cct_lamp_img);
        quiet();
        int before = device.frames(0x01).size();
        device.setSilent(true);
        touch(temperature, temperature.getWidth() - 1, 10);
        waitFor("0x0D", () -> !device.frames(0x0D).isEmpty());
        idleFor(600);
        device.setSilent(false);
        waitFor("0x01 instead", () -> device.frames(0x01).size() > before);
        assertArrayEquals(new byte[]{0, (byte) 255}, Arrays.copyOf(last(0x01, 2).data, 2));
        // Once the fallback has happened, later temperature touches go straight to 0x01: the left
        // end sends {255, 0} and no new 0x0D frame appears.
        int sent = device.frames(0x0D).size();
        touch(temperature, 0, 10);
        waitFor("0x01 again", () -> device.frames(0x01).size() > before + 1);
        assertArrayEquals(new byte[]{(byte) 255, 0}, Arrays.copyOf(last(0x01, 2).data, 2));
        assertEquals(sent, device.frames(0x0D).size());
    }

    @Test
    public void colourScreensSendThePickedColourBrightnessWhiteAndTemperature() {
        startConnected();
        View v = open("Kitchen").getView();
        ImageView wheel = (ImageView) v.findViewById(R.id.fragment_rbg_img);
        // The touch point is three quarters across and a quarter down the wheel.
        int x = wheel.getWidth() * 3 / 4, y = wheel.getHeight() / 4;
        Bitmap art = ((BitmapDrawable) wheel.getDrawable()).getBitmap();
        // Scales the touch point into the bitmap's grid; for example a 600 px view over a 300 px
        // bitmap maps x = 450 to pixel 450 * 300 / 600 = 225, and the frame must carry that
        // pixel's red, green and blue.
        int pixel = art.getPixel(x * art.getWidth() / wheel.getWidth(), y * art.getHeight() / wheel.getHeight());
        touch(wheel, x, y);
        waitFor("0x01", () -> !device.frames(0x01).isEmpty());
        byte[] d = last(0x01, 3).data;
        assertArrayEquals(new byte[]{(byte) Color.red(pixel), (byte) Color.green(pixel), (byte) Color.blue(pixel)},
                Arrays.copyOf(d, 3));

        SeekBar seek = (SeekBar) v.findViewById(R.id.fragment_rbg_seek);
        tap(seek, seek.getWidth() / 4);
        int p = seek.getProgress();
        // The level sent follows p * 255 / 100, for example p = 50 gives 127.
        waitFor("0x07", () -> device.zones().get(3).level == p * 255 / 100);
        assertEquals(p + "%", ((TextView) v.findViewById(R.id.fragment_rbg_text)).getText().toString());
        v.findViewById(R.id.view_title_left_img).performClick();
        settle(50);

        switchOn("Garden");
        v = open("Garden").getView();
        wheel = (ImageView) v.findViewById(R.id.fragment_rbg_img);
        // The Kitchen bitmap and the same touch point are reused, so the RGBW screen must send the
        // same pixel's colour, this time for zone 4.
        pixel = art.getPixel(x * art.getWidth() / wheel.getWidth(), y * art.getHeight() / wheel.getHeight());
        touch(wheel, x, y);
        // A zone of 0 skips last's zone check, so this wait ends once the newest 0x01 belongs to
        // zone 4.
        waitFor("0x01 RGBW", () -> last(0x01, 0).zone == 4);
        assertArrayEquals(new byte[]{(byte) Color.red(pixel), (byte) Color.green(pixel), (byte) Color.blue(pixel)},
                Arrays.copyOf(last(0x01, 4).data, 3));
        View white = v.findViewById(R.id.fragment_rbg_img_ww);
        assertEquals(View.VISIBLE, white.getVisibility());
        touch(white, white.getWidth() / 2, white.getHeight() / 2);
        waitFor("0x08", () -> !device.frames(0x08).isEmpty());
        // A touch in the middle of the white strip sends 0x08 with data {8, 0, 127}.
        assertArrayEquals(new byte[]{8, 0, 127}, last(0x08, 4).data);              // the middle: 50%
        v.findViewById(R.id.view_title_left_img).performClick();
        settle(50);

        switchOn("Studio");
        v = open("Studio").getView();
        View strip = v.findViewById(R.id.fragment_rbg_img_w2);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Only the RGB+CCT screen shows this temperature strip; a touch at nine tenths must send
        // 0x0D with {0, 255}.
        touch(strip, strip.getWidth() * 9 / 10, strip.getHeight() / 2);            // near the right end: all neutral
        waitFor("0x0D", () -> !device.frames(0x0D).isEmpty());
        assertArrayEquals(new byte[]{0, (byte) 255}, last(0x0D, 5).data);
        SeekBar tp = (SeekBar) v.findViewById(R.id.fragment_rgb_seek_tp);
        tap(tp, tp.getWidth() / 4);
        int t = tp.getProgress();
        waitFor("0x0D from the seek bar", () -> device.frames(0x0D).size() == 2);
        // The temperature seek bar sends t / 100.0 * 255 truncated to an int, so t = 25 gives 63.
        assertArrayEquals(new byte[]{0, (byte) (int) (t / 100.0 * 255)}, last(0x0D, 5).data);
    }

    @Test
    public void theExactColourDialogSendsTheThreeSliderValues() {
        startConnected();
        open("Kitchen").getView().findViewById(R.id.fragment_rgb_color).performClick();
        settle(100);
        DialogFragmentSetRGB dialog = (DialogFragmentSetRGB) home.getFragmentManager().findFragmentByTag("RGBFragment");
        View v = dialog.getView();
        int[] seeks = {R.id.dialog_rgb_seek_r, R.id.dialog_rgb_seek_g, R.id.dialog_rgb_seek_b};
        int[] texts = {R.id.dialog_rgb_text_r, R.id.dialog_rgb_text_g, R.id.dialog_rgb_text_b};
        byte[] sent = new byte[3];
        for (int i = 0; i < 3; i++) {
            View seek = v.findViewById(seeks[i]);
            Bitmap canvas = Bitmap.createBitmap(seek.getWidth(), seek.getHeight(), Bitmap.Config.ARGB_8888);
            seek.draw(new Canvas(canvas));                                // the slider's track is set when drawn
            // Red, green and blue are touched at one, two and three quarters of their widths, so
            // the values shown must rise in that order, and each value shown is what the 0x01
            // frame must carry.
            touch(seek, seek.getWidth() * (i + 1) / 4, seek.getHeight() / 2);
            sent[i] = (byte) Integer.parseInt(((TextView) v.findViewById(texts[i])).getText().toString());
        }
        waitFor("0x01 with the three values", () -> {
            List<ControllerStandIn.Frame> f = device.frames(0x01);
            return !f.isEmpty() && Arrays.equals(sent, Arrays.copyOf(f.get(f.size() - 1).data, 3));
        });
        assertTrue((sent[0] & 0xFF) < (sent[1] & 0xFF) && (sent[1] & 0xFF) < (sent[2] & 0xFF));
        View r = v.findViewById(seeks[0]);                                // a parent takes over the drag: red stays
        // A down followed by a cancel is what the slider receives when a parent takes the gesture;
        // the red value text must keep its earlier value.
        event(r, MotionEvent.ACTION_DOWN, r.getWidth() / 4f, r.getHeight() / 2f);
        event(r, MotionEvent.ACTION_CANCEL, r.getWidth() / 4f, r.getHeight() / 2f);
        assertEquals(sent[0] & 0xFF, Integer.parseInt(((TextView) v.findViewById(texts[0])).getText().toString()));
    }

    @Test
    public void modeAndSpeedButtonsSendPatternModeAndSpeed() {
        startConnected();
        View v = open("Kitchen").getView();
        TextView speed = (TextView) v.findViewById(R.id.fragment_rgb_speed);
        v.findViewById(R.id.fragment_rgb_mode_next).performClick();
        waitFor("0x03", () -> device.frames(0x03).size() == 1);
        // The first mode-next press sends 0x03 with {1, 255, 7}, and the second one sends 0x05
        // with {1, 0}.
        assertArrayEquals(new byte[]{1, (byte) 255, 7}, last(0x03, 3).data);
        v.findViewById(R.id.fragment_rgb_mode_next).performClick();
        waitFor("0x05", () -> device.frames(0x05).size() == 1);
        assertArrayEquals(new byte[]{1, 0}, last(0x05, 3).data);
        v.findViewById(R.id.fragment_rgb_speed_next).performClick();
        v.findViewById(R.id.fragment_rgb_speed_next).performClick();
        v.findViewById(R.id.fragment_rgb_speed_pre).performClick();
        waitFor("0x06", () -> device.frames(0x06).size() == 3);
        assertEquals(1, device.zones().get(3).speed);
        assertEquals("8", speed.getText().toString());

        View wheel = v.findViewById(R.id.fragment_rbg_img);
        touch(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2);    // a colour again: the next press restarts
        v.findViewById(R.id.fragment_rgb_mode_pre).performClick();
        waitFor("0x03 again", () -> device.frames(0x03).size() == 2);
        // After the wheel touch, the mode press sends 0x03 again with no new 0x05, and the speed
        // text becomes "7".
        assertEquals(1, device.frames(0x05).size());
        assertEquals("7", speed.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Switches a zone on from its card's ON/OFF button. */
    private void switchOn(String name) {
        // A name missing from NAMES gives zone 0.
        int z = Arrays.asList(NAMES).indexOf(name) + 1;
        card(name).findViewById(R.id.recycler_lights_on).performClick();
        waitFor(name + " on", () -> device.isOn(z));
        settle(50);
    }

    /** Taps the zone's picture on its card and returns the screen that opens. */
    private Fragment open(String name) {
        card(name).findViewById(R.id.recycler_lights_img).performClick();
        settle(100);
        return shown();
    }

    /** The shown detail screen, or null on a tab. */
    private Fragment shown() {
        // Returns the first DimmerFragment, CCTFragment or RGBFragment among the added support
        // fragments, or null if there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DimmerFragment || f instanceof CCTFragment || f instanceof RGBFragment) {
                return f;
            }
        }
        return null;
    }

    private ControllerStandIn.Frame last(int cmd, int zone) {
        List<ControllerStandIn.Frame> frames = device.frames(cmd);
        // Fails naming the command in hex when nothing with that command was sent.
        assertTrue("no frame " + Integer.toHexString(cmd), !frames.isEmpty());
        ControllerStandIn.Frame f = frames.get(frames.size() - 1);
        // A zone of 0 or less skips the zone check.
        if (zone > 0) {
            assertEquals(zone, f.zone);
        }
        return f;
    }

    /** A finger down and up at (x, y) of the view. */
    private static void touch(View v, int x, int y) {
        event(v, MotionEvent.ACTION_DOWN, x, y);
        event(v, MotionEvent.ACTION_UP, x, y);
        // settle lets the work the touch posted run before the caller checks anything.
        settle(50);
    }

    private static void tap(View v, int x) {
        // Touches at the view's vertical middle, at the given x.
        touch(v, x, v.getHeight() / 2);
    }

    private static void event(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same uptime for the down time and the event time, with no meta keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is returned to the pool once the view has handled it.
        e.recycle();
    }


    /** Lets the app's delayed work run (the looper's clock is paused). */
    private static void idleFor(long millis) {
        // The main looper's clock is paused in Robolectric, so idleFor moves it forward and runs
        // the tasks that fall due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle(100);
    }
}
