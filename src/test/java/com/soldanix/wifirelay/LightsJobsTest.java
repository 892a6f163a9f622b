/*
 * Robolectric tests that drive the Lights tab of HomeActivity against the `device` object from
 * AppTestSupport and check both the screen and the frames or zone state that `device` records.
 * Most tests call startConnected() first, then click views and wait with waitFor or settle until
 * the expected frame or card appears. The private helpers read cards from the lights RecyclerView,
 * find the visible fragment, read saved lights back from shared preferences, and pass an
 * activity's result to the activity that started it. The image tests also run the photo picker and
 * crop activities in place of real apps.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.me.croplibrary.ClipImageActivity;
import com.soldanix.photolibrary.SelectImagesFromLocalActivity;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.fragment.DimmerFragment;
import com.soldanix.relay.fragment.LightsFragment;
import com.soldanix.relay.fragment.SceneFragment;
import com.soldanix.relay.fragment.SettingFragment;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.util.UtilObjectToSharedPreferences;
import com.soldanix.relay.view.dialog.DialogFragmentHelp;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs of the Lights tab: master switch, tabs and Back, one zone on/off, add, delete, edit, picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightsJobsTest extends AppTestSupport {

    /**
     * The RecyclerView that holds one card per zone, plus a footer row with the add and remove
     * buttons.
     */
    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
    }

    /** The shown cards' names, top to bottom. */
    private List<String> cardNames() {
        // Only children the RecyclerView has laid out are read, so a long list yields just the
        // cards on screen. A child without a name view, such as the footer, is skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView name = (TextView) list().getChildAt(i).findViewById(R.id.recycler_lights_text);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    private String onText(String name) {
        // Reads the card's on/off label, which the tests compare with "ON" or "OFF".
        return ((TextView) card(name).findViewById(R.id.recycler_lights_on_text)).getText().toString();
    }

    private int zoneNumber(String name) {
        // Searches the zones that `device` keeps, by name, and returns the zone's key. A name that
        // no zone has fails the test instead of returning a default.
        for (Map.Entry<Integer, ControllerStandIn.Zone> e : device.zones().entrySet()) {
            if (e.getValue().name.equals(name)) {
                return e.getKey();
            }
        }
        throw new AssertionError("no zone " + name);
    }

    private Fragment shown() {
        Fragment out = null;
        // When several fragments are visible, the last one in the manager's list wins. The result
        // is null when none is visible.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                out = f;
            }
        }
        return out;
    }

    private View footer(int id) {
        // The footer is the adapter's last item, so scrolling to position count - 1 makes the
        // RecyclerView lay it out. The settle lets that layout run before the children are
        // searched.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        settle(100);
        for (int i = 0; i < list().getChildCount(); i++) {
            View v = list().getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no footer");
    }

    private static File picture(int zone) {
        // The path of a zone's picture: the image folder from Constant, the zone number, and a
        // fixed suffix. For zone 5 the name starts with "5(".
        return new File(Constant.DOCUMENT_IMAGE + zone + "(ACCF23000001).png");
    }

    @SuppressWarnings("unchecked")
    private Light saved(int zone) {
        // Lights are read back from the "SP_KEY_LIGHT" preference, so this checks what the app
        // stored, not what it shows. The result is null when no stored light has the zone.
        List<Light> lights = (List<Light>) UtilObjectToSharedPreferences.readObject(home, "SP_KEY_LIGHT");
        for (Light light : lights) {
            if (light.getZoneId() == zone) {
                return light;
            }
        }
        return null;
    }

    private EditLightActivity openEditFromMenu(String name) {
        // The card's menu must start EditLightActivity. The activity is then built from that same
        // intent so that it receives the extras the app put in it.
        card(name).findViewById(R.id.recycler_lights_menu).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditLightActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditLightActivity.class, intent).setup().get();
    }

    private static void deliver(Activity from, Intent started, Activity child) {
        // Hands the child's result code and data to `from` as the result of the `started` intent,
        // the way the system would when the child finishes.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void masterSwitchOffGreysAndBlocksTabsOnRestoresEachZoneByNumber() {
        // After connecting, the switch's first click sends one 0x0B frame with data[2] = 0, the
        // device's master value drops to 0, and the translucent overlay covers the tabs. A click
        // on the Scene tab then leaves the Lights tab showing.
        startConnected();
        View onOff = home.findViewById(R.id.activity_home_tab_on);
        onOff.performClick();
        waitFor("0x0B off", () -> device.frames(0x0B).size() == 1);
        assertEquals(0, device.frames(0x0B).get(0).data[2]);
        assertEquals(0, device.master());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_translucent).getVisibility());
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        settle(100);
        assertTrue(shown() instanceof LightsFragment);

        // The second click sends a second 0x0B frame and brings the master value back to 1 and
        // removes the overlay.
        onOff.performClick();
        waitFor("0x0B on", () -> device.frames(0x0B).size() == 2);
        settle(100);
        assertEquals(1, device.master());
        assertEquals(View.GONE, home.findViewById(R.id.activity_translucent).getVisibility());
        // Folds each card's label into a bit mask, one bit per zone at zone - 1. Zones 1 and 3 ON
        // give 1 | 4 = 0x05, and the mask must equal the device's own switch bits, so each zone
        // returns to its own state.
        int bits = 0;
        for (String name : cardNames()) {
            bits |= onText(name).equals("ON") ? 1 << (zoneNumber(name) - 1) : 0;
        }
        assertEquals(0x05, bits);
        assertEquals(bits, device.switchBits());
    }

    @Test
    public void tabsSwitchBackLeavesAZoneScreenAndFirstBackOnATabHints() {
        // Each tab click swaps the visible fragment. Clicking a card's image opens that zone's
        // DimmerFragment on top of the Lights tab.
        startConnected();
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        settle(100);
        assertTrue(shown() instanceof SceneFragment);
        home.findViewById(R.id.activity_home_tab_setting).performClick();
        settle(100);
        assertTrue(shown() instanceof SettingFragment);
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        settle(100);
        assertTrue(shown() instanceof LightsFragment);

        card("Hall").findViewById(R.id.recycler_lights_img).performClick();
        settle(100);
        assertTrue(shown() instanceof DimmerFragment);
        // The first Back leaves the zone screen. It must remove the DimmerFragment from the
        // manager, not just hide it, and must show no toast.
        home.onBackPressed();
        settle(100);
        assertTrue(shown() instanceof LightsFragment);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof DimmerFragment);
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A Back on a tab only shows the exit hint toast and leaves the activity running.
        home.onBackPressed();
        settle(100);
        assertEquals(home.getString(R.string.exit_app_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void oneZoneSwitchesFromItsCard() {
        // Bedroom starts OFF. Its on button must send a 0x0A frame addressed to zone 2 with
        // data[0] = 1, and the label turns ON only after the UI settles.
        startConnected();
        assertEquals("OFF", onText("Bedroom"));
        card("Bedroom").findViewById(R.id.recycler_lights_on).performClick();
        waitFor("0x0A to zone 2", () -> device.isOn(2));
        ControllerStandIn.Frame f = device.frames(0x0A).get(0);
        assertEquals(2, f.zone);
        assertEquals(1, f.data[0]);
        settle(100);
        assertEquals("ON", onText("Bedroom"));
    }

    @Test
    public void plusAddsTheNextZoneUntilTheLimitThenHides() {
        // The first add sends a 0x39 frame whose bytes 4 and 5 are checked. The new zone gets the
        // next number, 6, and a card named "Zone 6".
        startConnected();
        footer(R.id.fragment_lights_add).performClick();
        waitFor("0x39", () -> device.frames(0x39).size() == 1);
        byte[] table = device.frames(0x39).get(0).data;
        assertEquals((byte) 0x86, table[5]);
        assertEquals((byte) 0x85, table[4]);
        waitFor("card of zone 6", () -> cardNames().contains("Zone 6"));
        assertTrue(device.zones().containsKey(6));

        // Each further add waits until the adapter holds n zone cards plus the footer. For n = 7
        // that is 8 items. The loop ends with 16 zones, and the add button is then hidden.
        for (int n = 7; n <= 16; n++) {
            final int count = n;
            footer(R.id.fragment_lights_add).performClick();
            waitFor("zone " + n, () -> list().getAdapter().getItemCount() == count + 1);
        }
        assertEquals(16, device.zones().size());
        assertEquals(View.GONE, footer(R.id.fragment_lights_add).getVisibility());
    }

    @Test
    public void plusThatCannotSendKeepsNoZoneAndTheFirstZoneOfNoListStays() {
        startConnected();
        // Keeps the controller's sub-device count and the zone table so that they can be compared
        // and restored later in the test.
        SkyDanceController parent = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        int zones = parent.subDevices.size();
        byte[] table = ApplicationUtil.zoneIds;
        ApplicationUtil.zoneIds = null;                 // the zone table not read yet: the add is not sent
        footer(R.id.fragment_lights_add).performClick();
        // With no zone table the add must send no 0x39 frame and must not add a sub-device.
        settle(300);
        assertTrue(device.frames(0x39).isEmpty());
        assertEquals(zones, parent.subDevices.size());

        // The table is put back and the light list is cleared, so the next add runs with a zone
        // table but no light list.
        ApplicationUtil.zoneIds = table;
        ApplicationUtil.mLight = null;                  // no light list yet
        // Leaving the tab and coming back rebuilds the Lights fragment from the cleared state
        // before the add.
        tabsBackToLights();
        footer(R.id.fragment_lights_add).performClick();
        waitFor("card of zone 6", () -> cardNames().contains("Zone 6"));
        tabsBackToLights();
        // After another round trip only the newly added zone is listed, so the add started a new
        // list with it as its first entry.
        assertEquals("[Zone 6]", cardNames().toString());
    }

    private void tabsBackToLights() {
        // Shows the Scene tab and then the Lights tab again, settling after each, so that the
        // Lights fragment is shown anew.
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        settle(100);
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        settle(100);
    }

    @Test
    public void minusThenDeleteOnTheTopCardRemovesThatZoneAndItsPicture() throws Exception {
        startConnected();
        // Studio, zone 5, is the top card. A 30x20 PNG is written at its picture path so that the
        // delete can be seen to remove the file.
        assertEquals("Studio", cardNames().get(0));
        File pic = picture(5);
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The minus button in the footer switches the cards into delete mode, which shows each
        // card's delete button.
        footer(R.id.fragment_lights_sub).performClick();
        settle(100);
        View del = card("Studio").findViewById(R.id.recycler_lights_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        settle(100);
        // The confirmation dialog lives in the framework fragment manager, not the support one,
        // under the tag "LightsRecyclerView". Its left button confirms.
        DialogFragmentLeftRight2 confirm = (DialogFragmentLeftRight2) home.getFragmentManager()
                .findFragmentByTag("LightsRecyclerView");
        confirm.getDialog().findViewById(R.id.dialog_left_right_left).performClick();
        waitFor("0x39", () -> device.frames(0x39).size() == 1);
        // The delete is sent as a 0x39 frame with data[4] = 0. Afterwards only zones 1 to 4 remain
        // on the device, four cards are shown, and the picture file is gone.
        assertEquals(0, device.frames(0x39).get(0).data[4]);
        assertEquals("[1, 2, 3, 4]", device.zones().keySet().toString());
        settle(200);
        assertFalse(cardNames().contains("Studio"));
        assertEquals(4, cardNames().size());
        assertFalse(pic.exists());
    }

    @Test
    public void editFromCardMenuRenamesRetypesAndShowsHelp() {
        startConnected();
        // Editing the name field sends it with no save button pressed. The first 0x38 frame goes
        // to zone 3, and the new name is also stored in the preferences.
        EditLightActivity edit = openEditFromMenu("Kitchen");
        EditText name = (EditText) edit.findViewById(R.id.recycler_edit_light_name);
        assertEquals("Kitchen", name.getText().toString());
        name.setText("Pantry");
        waitFor("0x38 name", () -> "Pantry".equals(device.zones().get(3).name));
        assertEquals(3, device.frames(0x38).get(0).zone);
        assertEquals("Pantry", saved(3).getName());

        RecyclerView types = (RecyclerView) edit.findViewById(R.id.activity_edit_light_recycler_type);
        // Picking the CCT type sends type 0x12 to zone 3 and must keep the name already sent. The
        // stored light's type becomes CCT_Lamp.
        types.getChildAt(1).performClick(); // second row: CCT
        waitFor("0x38 type", () -> device.zones().get(3).type == 0x12);
        assertEquals("Pantry", device.zones().get(3).name);
        assertEquals(com.soldanix.relay.model.LightEnum.CCT_Lamp, saved(3).getType());

        // The title's right icon opens the help dialog, tagged "EditLightActivity" in the editor's
        // framework fragment manager.
        edit.findViewById(R.id.view_title_right_img).performClick();
        settle(100);
        assertTrue(edit.getFragmentManager().findFragmentByTag("EditLightActivity") instanceof DialogFragmentHelp);

        // After the editor closes, the Lights tab is clicked so that the card shows the new name
        // and the CCT type text.
        edit.finish();
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        settle(100);
        TextView type = (TextView) card("Pantry").findViewById(R.id.recycler_lights_type_text);
        assertEquals(home.getString(R.string.cct), type.getText().toString());
    }

    @Test
    public void titleEditIconOpensTheFirstCardsZone() {
        startConnected();
        // The title's edit icon opens the editor for the zone on the first card.
        home.findViewById(R.id.fragment_lights_titleview).findViewById(R.id.view_title_right_img).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditLightActivity.class.getName(), intent.getComponent().getClassName());
        EditLightActivity edit = Robolectric.buildActivity(EditLightActivity.class, intent).setup().get();
        assertEquals(cardNames().get(0),
                ((EditText) edit.findViewById(R.id.recycler_edit_light_name)).getText().toString());
    }

    @Test
    public void titleEditIconWithNoZonesClosesTheEmptyScreen() {
        // The device is stopped before HomeActivity is built, so the app has no zones. The editor
        // it starts must finish as soon as it is created.
        device.stop();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.fragment_lights_titleview).findViewById(R.id.view_title_right_img).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(EditLightActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void pictureFromGalleryOrCameraIsCroppedSavedAndShownOnTheCard() throws Exception {
        // Registers PhoneMedia, defined below, as the media store's provider before the app
        // starts.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        startConnected();
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        gallery.mkdirs();
        // A solid red 120x80 PNG in the phone's Pictures folder is the only picture the selector
        // can list, so grid position 0 is that picture.
        writeImage(new File(gallery, "beach.png"), Color.RED, Bitmap.CompressFormat.PNG);
        EditLightActivity edit = openEditFromMenu("Garden");
        edit.findViewById(R.id.recycler_edit_light_photo).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        SelectImagesFromLocalActivity select = Robolectric.buildActivity(SelectImagesFromLocalActivity.class, pick)
                .setup().get();
        GridView grid = (GridView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        deliver(edit, pick, select);
        crop(edit);
        File pic = picture(4);
        assertTrue(near(Color.RED, centre(BitmapFactory.decodeFile(pic.getPath()))));
        assertEquals("file://" + pic.getAbsolutePath(), saved(4).getImgUrl());

        // the camera app: writes its shot where the intent asks
        edit.findViewById(R.id.recycler_edit_light_camera).performClick();
        // The camera intent must carry EXTRA_OUTPUT. The test writes a blue JPEG at that path and
        // returns RESULT_OK with no data, so the editor has to read the file from the path it
        // asked for.
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE,
                Bitmap.CompressFormat.JPEG);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        crop(edit);
        // The second crop writes to the same file, so its centre is now blue.
        assertTrue(near(Color.BLUE, centre(BitmapFactory.decodeFile(pic.getPath()))));

        edit.finish();
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        // The card loads its picture through Glide, so the test polls until the image view holds a
        // GlideBitmapDrawable whose centre is blue.
        waitFor("picture on the card", () -> {
            Drawable d = ((ImageView) card("Garden").findViewById(R.id.recycler_lights_img)).getDrawable();
            return d instanceof GlideBitmapDrawable && near(Color.BLUE, centre(((GlideBitmapDrawable) d).getBitmap()));
        });
    }

    /** The phone's media store, as far as a camera intent needs it: a scanned file keeps its file address. */
    public static class PhoneMedia extends EmptyMediaStore {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call on the provider with a file Uri made from `arg`, put under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    private static void writeImage(File file, int color, Bitmap.CompressFormat format) throws Exception {
        // A 120x80 bitmap filled with one colour and written at quality 100, so only the centre
        // pixel needs to be checked later.
        Bitmap bm = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(format, 100, out);
        }
    }

    /** Same colour within the JPEG's loss. */
    private static boolean near(int expected, int actual) {
        // Adds the absolute differences of the red, green and blue channels and accepts a sum
        // under 12. For example, expected (255,0,0) against (250,3,2) gives 5 + 3 + 2 = 10, which
        // passes.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    private static int centre(Bitmap bm) {
        // For a 120x80 image this reads pixel (60, 40).
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    /** Plays the crop screen: OK, and its result back to the editor. */
    private void crop(EditLightActivity edit) {
        // The editor must have started ClipImageActivity next. It is built from that intent so
        // that it gets the picture to crop.
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        assertNotNull(cropIntent);
        assertEquals(ClipImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, cropIntent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the crop screen's root layout as its OK, so this step depends
        // on that layout's child order.
        root.getChildAt(1).performClick();
        // Returns the crop result to the editor, then settles so that the editor can save the
        // image.
        deliver(edit, cropIntent, crop);
        settle(100);
    }
}
