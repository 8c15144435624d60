package com.dorlevio.unfilmpourcesoir.helper;

public class StringHelper {

    /**
     * True when the text holds a Chinese, Japanese or Korean letter.
     */
    public static boolean isCJK(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.charAt(i));
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * "john" gives "John". Null and "" are returned as they are.
     */
    public static String firstLetterToUpper(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
