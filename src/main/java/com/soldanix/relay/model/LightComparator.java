package com.soldanix.relay.model;

import java.util.Comparator;

/**
 * Orders lights by zone id, highest first.
 */
public class LightComparator implements Comparator<Light> {

    @Override
    public int compare(Light o1, Light o2) {

        // Arguments are swapped, so zone 5 sorts before zone 2.
        return Integer.compare(o2.getZoneId(), o1.getZoneId());
    }
}
