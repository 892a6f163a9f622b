package com.hiflying.smartlink;

/**
 * Small replacement for an outside library that no registry serves: the app only holds a
 * reference of this type and calls nothing on it.
 */
public interface ISmartLinker {
}
