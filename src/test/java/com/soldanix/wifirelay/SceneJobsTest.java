/*
 * Drives the home screen's scene tab through Robolectric and checks both what the tiles and
 * dialogs show and which frames `device` receives. Small helpers find tiles and other views by id
 * names built at run time, count received frames by command and leading data bytes, and fetch the
 * dialog the scene screen adds under the tag "SceneFragment". Child screens (scene editor, picture
 * picker, crop screen, name list) are built from the intent their parent started, driven by taps,
 * and their results handed back through deliver, which plays the part of the system's result
 * delivery. Tests that read names from the tiles start with startSynced, so the eight name queries
 * have reached `device` before the tab opens.
 */
package com.soldanix.wifirelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.me.croplibrary.ClipImageActivity;
import com.soldanix.photolibrary.SelectImagesFromLocalActivity;
import com.soldanix.relay.EditSceneActivity;
import com.soldanix.relay.EditSceneNameActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest extends AppTestSupport {

    /** Connects and waits until the scene names the controller reports (0x77, slots 1 to 8) are taken. */
    private void startSynced() {
        startConnected();
        waitFor("scene names asked", () -> device.frames(0x77).size() == 8);
        // Seeing eight queries only shows they were sent; the pause gives their replies time to
        // reach the tiles before a caller reads them.
        settle(300);
    }

    /**
     * Waits until tile 1 exists and is shown, so lookups made right after the tab click do not hit
     * a missing or hidden view.
     */
    private void openSceneTab() {
        home.findViewById(R.id.activity_home_tab_scene).performClick();
        waitFor("scene tab", () -> home.findViewById(R.id.fragment_scene_text_1) != null
                && home.findViewById(R.id.fragment_scene_text_1).isShown());
    }

    /**
     * n is the 1-based slot: tile(4) reads the view with id name fragment_scene_text_4, which the
     * tests compare with the fourth stored scene at list index 3. A name with no resource gives id
     * 0.
     */
    private String tile(int n) {
        int id = home.getResources().getIdentifier("fragment_scene_text_" + n, "id", home.getPackageName());
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Looks up any view by its id name as written in the layout, such as "fragment_scene_img_3_"
     * with its trailing underscore.
     */
    private View view(String name) {
        return home.findViewById(home.getResources().getIdentifier(name, "id", home.getPackageName()));
    }

    /**
     * Counts frames `device` got with command cmd whose data starts with the given bytes; with no
     * bytes given, every frame of that command counts. Example: frameCount(0x04, 1, 3) counts a
     * frame with data {1, 3, ...} but not one with {1, 5} or with only {1}.
     */
    private int frameCount(int cmd, int... data) {
        int n = 0;
        for (ControllerStandIn.Frame f : device.frames(cmd)) {
            // A frame shorter than the prefix cannot match; starting from false also keeps the
            // inner loop from reading past its data.
            boolean same = f.data.length >= data.length;
            for (int i = 0; same && i < data.length; i++) {
                // The mask turns a signed byte into 0..255 before comparing, so a byte stored as
                // -16 compares equal to 240.
                same = (f.data[i] & 0xFF) == data[i];
            }
            n += same ? 1 : 0;
        }
        return n;
    }

    /**
     * Null when the scene screen has no fragment under that tag, so the instanceof checks in the
     * tests fail rather than throw.
     */
    private DialogFragment dialog() {
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("SceneFragment");
    }

    /** Hands a finished child activity's result to the activity that started it. */
    private static void deliver(Activity from, Intent started, Activity child) {
        // The started intent lets the parent's shadow find the request code it used. The child
        // must already have set its result, for example through a back press or a picked item, or
        // its recorded code and data are passed on unset.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void tapOnATileRecallsThatSceneAndWithoutWifiShowsTheDialog() {
        startConnected();
        openSceneTab();
        view("fragment_scene_img_3_").performClick();
        // Requires exactly one matching frame, so a tap that sent the frame twice fails as well.
        waitFor("recall 3", () -> frameCount(0x04, 1, 3) == 1);

        // From here on the app sees no WiFi, so the next tap must be refused on the phone.
        setWifi(false);
        view("fragment_scene_img_5_").performClick();
        settle(300);
        assertTrue(dialog() instanceof DialogFragmentOK);
        TextView title = (TextView) dialog().getDialog().findViewById(R.id.dialog_left_right_title);
        assertEquals(home.getString(R.string.wifi_not_con), title.getText().toString());
        // The zero count comes after settle(300) and the dialog checks, so a frame sent late would
        // still be seen.
        assertEquals(0, frameCount(0x04, 1, 5));
    }

    @Test
    public void longPressOnATileSavesTheLookIntoThatSceneAndToastsAfterTheReply() {
        startConnected();
        openSceneTab();
        view("fragment_scene_img_2_").performLongClick();
        settle(100);
        DialogFragmentLeftRight2 confirm = (DialogFragmentLeftRight2) dialog();
        TextView hint = (TextView) confirm.getDialog().findViewById(R.id.dialog_left_right_title);
        assertEquals(home.getString(R.string.sace_scene_hint), hint.getText().toString());
        // The left button is the confirming choice; the frame with data 2, 2 must follow it, and
        // the toast is awaited only after that frame.
        confirm.getDialog().findViewById(R.id.dialog_left_right_left).performClick();
        waitFor("store 2", () -> frameCount(0x04, 2, 2) == 1);
        waitFor("saved toast", () -> home.getString(R.string.scene_save_successful)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editOneSceneNameAndPictureIsSentShownAndKept() throws Exception {
        startSynced();
        openSceneTab();
        view("fragment_scene_text_4").performLongClick();
        Intent editIntent = shadowOf(home).getNextStartedActivity();
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.fragment_edit_scene_text)).setText("Party");

        // a picture on the phone, picked from the phone's pictures
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public Pictures folder may not exist yet in a fresh test run; the picker is expected
        // to list the file written next.
        pictures.mkdirs();
        // try-with-resources closes the stream, so the JPEG is complete before the picker reads
        // the folder.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "beach.jpg"))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.fragment_edit_scene_photo_ll).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        SelectImagesFromLocalActivity gallery = Robolectric.buildActivity(SelectImagesFromLocalActivity.class, pick)
                .setup().get();
        // The picker's grid is taken by position as the first child of its content root, since no
        // id is used for it here.
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks position 0 with no view and id 0; the picked item is what the picker then returns
        // to the editor.
        grid.performItemClick(null, 0, 0);
        deliver(edit, pick, gallery);
        // The editor answers the picker's result by starting the crop screen, whose intent is
        // taken here.
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, cropIntent).setup().get();
        ViewGroup cropRoot = (ViewGroup) crop.findViewById(android.R.id.content);
        ((ViewGroup) cropRoot.getChildAt(0)).getChildAt(1).performClick();
        deliver(edit, cropIntent, crop);

        // The back press is what makes the editor set its result and finish; its result is then
        // handed to home.
        edit.onBackPressed();
        deliver(home, editIntent, edit);
        settle(100);
        assertEquals("Party", tile(4));
        waitFor("name sent", () -> "Party".equals(device.sceneName(4)));

        // Leaving the tab and coming back checks that the new name survives the tab being shown
        // again, not just the first update.
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        settle(100);
        openSceneTab();
        assertEquals("Party", tile(4));
        // List index 3 is slot 4: stored scenes are 0-based while tiles count from 1.
        LightScene stored = ApplicationUtil.readScenes().get(3);
        assertEquals("Party", stored.getName());
        // The stored picture URL is parsed and its file path checked on disk, so the cropped
        // picture was really written.
        assertTrue(new File(Uri.parse(stored.getUrl()).getPath()).exists());
    }

    @Test
    public void emptySceneNameFallsBackToTheSlotDefault() {
        startSynced();
        openSceneTab();
        view("fragment_scene_text_6").performLongClick();
        Intent editIntent = shadowOf(home).getNextStartedActivity();
        EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.fragment_edit_scene_text)).setText("");
        edit.onBackPressed();
        deliver(home, editIntent, edit);
        settle(100);
        // The fallback is the scene string, a space and the slot number; in this run tile 1 shows
        // "Scene 1", so slot 6 reads "Scene 6".
        assertEquals(home.getString(R.string.scene) + " 6", tile(6));
    }

    @Test
    public void renameAllScenesSendsSavesAndShowsEachChangedName() {
        startSynced();
        openSceneTab();
        view("scene_text_edit").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        EditSceneNameActivity names = Robolectric.buildActivity(EditSceneNameActivity.class, started).setup().get();
        settle(200);
        RecyclerView grid = (RecyclerView) names.findViewById(R.id.edit_scene_name_recycler);
        // Index i is slot i + 1, so only slots 2 and 6 get new names; null entries are left
        // untouched.
        String[] typed = {null, "Dinner", null, null, null, "Movie"};
        for (int i = 0; i < typed.length; i++) {
            if (typed[i] != null) {
                EditText field = (EditText) grid.getChildAt(i).findViewById(R.id.recycler_edit_name);
                // The field takes focus before its text changes and loses it with the background
                // tap, the same steps a user's edit goes through.
                field.requestFocus();
                field.setText(typed[i]);
                names.findViewById(R.id.edit_scene_name_ll).performClick(); // a tap on the background
            }
        }
        // The title's left icon closes the name list and sets the result that deliver passes to
        // home.
        names.findViewById(R.id.view_title_left_img).performClick();
        deliver(home, started, names);
        settle(100);
        assertEquals("Dinner", tile(2));
        assertEquals("Movie", tile(6));
        assertEquals("Scene 1", tile(1));
        waitFor("names sent", () -> "Dinner".equals(device.sceneName(2)) && "Movie".equals(device.sceneName(6)));
        // Two 0x37 frames for two changed names: slots left as they were send nothing.
        assertEquals(2, device.frames(0x37).size());
        List<LightScene> stored = ApplicationUtil.readScenes();
        assertEquals("Dinner", stored.get(1).getName());
        assertEquals("Movie", stored.get(5).getName());
    }

    @Test
    public void helpIconOpensTheSceneHelp() {
        startConnected();
        openSceneTab();
        view("fragment_scene_help").performClick();
        settle(100);
        assertTrue(dialog() instanceof DialogFragmentSceneHelp);
        assertTrue(dialog().getDialog().isShowing());
    }

    /**
     * Leaves the lights tab selected, which is why callers reopen the scene tab before the next
     * tap. Only rows laid out in the list are read, and rows without an on/off text are skipped.
     */
    private List<String> cardStates() {
        home.findViewById(R.id.activity_home_tab_lights).performClick();
        settle(200);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView onOff = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_on_text);
            if (onOff != null) {
                out.add(onOff.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void allOffSwitchesEveryZoneOffThenAllOnWhenNoneIsOn() {
        startConnected();
        // 0x05 has bits 0 and 2 set: two of the five zones start switched on.
        assertEquals(0x05, device.switchBits());
        openSceneTab();
        view("fragment_scene_all_off").performClick();
        waitFor("all off", () -> device.frames(0x0B).size() == 1);
        // With some zone on, the first press switches all of them off, so every bit is clear.
        assertEquals(0, device.switchBits());
        assertArrayEquals(new String[]{"OFF", "OFF", "OFF", "OFF", "OFF"}, cardStates().toArray());

        openSceneTab();
        view("fragment_scene_all_off").performClick();
        waitFor("all on", () -> device.frames(0x0B).size() == 2);
        // With none on, the same button switches all on: 0x1F sets all five low bits, one per zone
        // card.
        assertEquals(0x1F, device.switchBits());
        assertArrayEquals(new String[]{"ON", "ON", "ON", "ON", "ON"}, cardStates().toArray());
    }

    @Test
    public void tilesShowTheSceneNamesTheControllerReports() {
        // Names are set on `device` before the app connects, so the tiles must take them from the
        // controller's replies; slots not set keep their default.
        device.setSceneName(3, "Sunset");
        device.setSceneName(8, "Night");
        startSynced();
        openSceneTab();
        waitFor("reported names shown", () -> "Sunset".equals(tile(3)) && "Night".equals(tile(8)));
        assertEquals("Scene 1", tile(1));
    }
}
