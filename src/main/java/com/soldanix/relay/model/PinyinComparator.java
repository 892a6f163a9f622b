package com.soldanix.relay.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Music> {

    @Override
    public int compare(Music o1, Music o2) {
        // Equal items give 0. Null items come first, then "@", then null letters, then the letters
        // in order, and "#" last; swapped calls give opposite signs.
        if (o1 == o2 || o1 != null && o2 != null && (o1.getLetters() == null ? o2.getLetters() == null
                : o1.getLetters().equals(o2.getLetters()))) {
            return 0;
        } else if (o1 == null || o2 != null && ("@".equals(o1.getLetters()) || "#".equals(o2.getLetters()))) {
            return -1;
        } else if (o2 == null || "#".equals(o1.getLetters()) || "@".equals(o2.getLetters())) {
            return 1;
        } else if(o1.getLetters()==null){
            return -1;
        } else if (o2.getLetters() == null) {
            return 1;
        }

        // Plain string order, so case and non-letter characters sort by char value.
        return o1.getLetters().compareTo(o2.getLetters());
    }
}
