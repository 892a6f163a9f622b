package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.ISmartLinker;

/**
 * Small replacement for an outside library that no registry serves: a plain singleton that does
 * nothing; the app only keeps the instance in a field.
 */
public class MulticastSmartLinker implements ISmartLinker {

    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

    private MulticastSmartLinker() {
    }

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }
}
