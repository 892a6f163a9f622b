/*
 * Checks that PinyinComparator orders Music items by their letters in a way Collections.sort can
 * use. Equal letters compare as 0, and so do null items and null letters. The asserted pairs put a
 * null item before "A", "@" before "#" and "#" before "A".
 */
package com.soldanix.relay.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinComparatorTest {

    /**
     * Builds an item with only its letters set, the one field these comparisons depend on.
     */
    private static Music music(String letters) {
        Music music = new Music();
        music.setLetters(letters);
        return music;
    }

    /** Equal items compare as 0 and swapped items give the opposite sign, as Collections.sort needs. */
    @Test
    public void equalItemsCompareAsZeroAndSwappedOnesOppositely() {
        PinyinComparator c = new PinyinComparator();
        assertEquals(0, c.compare(null, null));
        assertEquals(0, c.compare(music("@"), music("@")));
        assertEquals(0, c.compare(music("#"), music("#")));
        assertEquals(0, c.compare(music(null), music(null)));
        assertEquals(-1, c.compare(null, music("A")));
        assertEquals(1, c.compare(music("A"), null));
        assertEquals(-1, c.compare(music("@"), music("#")));
        assertEquals(1, c.compare(music("#"), music("A")));
    }
}
