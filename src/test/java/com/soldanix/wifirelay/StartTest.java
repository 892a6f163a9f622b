package com.soldanix.wifirelay;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soldanix.standin.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void homeConnectsAndTheLightsTabShowsACardPerZone() {
        startConnected();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_lights_recycler);
        Map<Integer, ControllerStandIn.Zone> zones = device.zones();
        // Indexed by the zone's type value, and only indexes 17 to 21 hold string resource names,
        // so type 17 looks up "dimmer" and 19 looks up "rgb".
        String[] typeNames = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, "dimmer", "cct", "rgb", "rgbw_lamp", "rgb_cct_lamp"};
        int cards = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_text);
            // Rows without a name text are skipped and left out of the card count.
            if (name == null) {
                continue;
            }
            cards++;
            ControllerStandIn.Zone zone = null;
            int number = 0;
            // The whole map is scanned without stopping, so if two zones share a name, the later
            // entry in the map's order wins.
            for (Map.Entry<Integer, ControllerStandIn.Zone> e : zones.entrySet()) {
                if (e.getValue().name.equals(name.getText().toString())) {
                    zone = e.getValue();
                    number = e.getKey();
                }
            }
            assertEquals("card " + name.getText(), true, zone != null);
            TextView type = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_type_text);
            int typeId = home.getResources().getIdentifier(typeNames[zone.type], "string", home.getPackageName());
            assertEquals(home.getString(typeId), type.getText().toString());
            TextView onOff = (TextView) list.getChildAt(i).findViewById(R.id.recycler_lights_on_text);
            assertEquals(device.isOn(number) ? "ON" : "OFF", onOff.getText().toString());
        }
        assertEquals(zones.size(), cards);
    }
}
