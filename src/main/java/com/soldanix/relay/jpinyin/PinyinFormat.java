package com.soldanix.relay.jpinyin;

/**
 * <ul>
 * <li>WITH_TONE_MARK: mā</li>
 * <li>WITHOUT_TONE: ma</li>
 * <li>WITH_TONE_NUMBER: ma1</li>
 * </ul>
 */
public enum PinyinFormat {
    /**
     * Constant order matters to any code that uses ordinal() or values().
     */
    WITH_TONE_MARK, WITHOUT_TONE, WITH_TONE_NUMBER;
}
