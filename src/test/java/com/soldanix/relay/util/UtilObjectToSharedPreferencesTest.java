/*
 * Checks that UtilObjectToSharedPreferences saves objects in the app's shared preferences under a
 * key and reads them back with equal contents. It covers a list of LightScene items and a plain
 * String. A key that was never saved reads back as null.
 */
package com.soldanix.relay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.soldanix.relay.model.LightScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilObjectToSharedPreferencesTest {

    /**
     * Sets only the id and name, the two fields the read-back checks compare.
     */
    private static LightScene scene(int id, String name) {
        LightScene scene = new LightScene();
        scene.setId(id);
        scene.setName(name);
        return scene;
    }

    @Test
    public void savedObjectReadsBackUnderItsKey() {
        Context app = RuntimeEnvironment.getApplication();
        List<LightScene> scenes = new ArrayList<>();
        scenes.add(scene(0, "Scene 1"));
        scenes.add(scene(1, "Scene 2"));
        UtilObjectToSharedPreferences.saveObject(app, "SCENES", scenes);
        // A second key saved after the first must leave the first one intact.
        UtilObjectToSharedPreferences.saveObject(app, "MAC", "AA:BB");

        // readObject returns Object, so this unchecked cast relies on "SCENES" having been saved
        // as a List of LightScene.
        List<LightScene> back = (List<LightScene>) UtilObjectToSharedPreferences.readObject(app, "SCENES");
        assertEquals(2, back.size());
        assertEquals(1, back.get(1).getId());
        assertEquals("Scene 2", back.get(1).getName());
        assertEquals("AA:BB", UtilObjectToSharedPreferences.readObject(app, "MAC"));
        assertNull(UtilObjectToSharedPreferences.readObject(app, "NONE"));
    }
}
