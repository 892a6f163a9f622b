/*
 * Converts text to lower-case, toneless pinyin with pinyin4j one char at a time and joins the
 * syllables with no separator. Characters that pinyin4j gives no reading for are copied through
 * unchanged.
 */
package com.soldanix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音（不带声调），其他字符原样保留
 */
public class PinyinUtils {

    /**
     * 结果不为空：null 或空字符串返回 "#"
     */
    public static String getPingYin(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Works on UTF-16 chars, so a character outside the basic plane passes through as its two
        // surrogate halves.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that are not Chinese, which sends them to
                // the else branch; a format exception is printed and treated the same way.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings takes the first one listed, so 中国 gives
                // zhongguo, while Latin letters keep their case, so ABC stays ABC.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
