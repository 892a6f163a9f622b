/*
 * Lists the lamp types, each pairing a display name read through ApplicationUtil.getRString at
 * class load with an index from 1 to 6.
 */
package com.soldanix.relay.model;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.wifirelay.R;

public enum LightEnum {
    Dimmer(ApplicationUtil.getRString(R.string.dimmer), 1),
    CCT_Lamp(ApplicationUtil.getRString(R.string.cct), 2),
    RGB_Lamp(ApplicationUtil.getRString(R.string.rgb), 3),
    RGBW_Lamp(ApplicationUtil.getRString(R.string.rgbw_lamp), 4),
    RGB_CCT_Lamp(ApplicationUtil.getRString(R.string.rgb_cct_lamp), 5),
    ON_OFF(ApplicationUtil.getRString(R.string.type_switch), 6);

    private String name;
    private int index;


    private LightEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Returns that resource name instead of the constant name.
     */
    public String toString() {
        return this.name;
    }
}
