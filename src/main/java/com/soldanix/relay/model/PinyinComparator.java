package com.soldanix.relay.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Music> {

    @Override
    public int compare(Music o1, Music o2) {
        // Null items, a first "@" or a second "#" come first; swapped calls can both return -1,
        // which breaks the comparator contract.
        if (o1 == null || o2 == null || "@".equals(o1.getLetters()) || "#".equals(o2.getLetters())) {
            return -1;
        } else if ("#".equals(o1.getLetters()) || "@".equals(o2.getLetters())) {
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
