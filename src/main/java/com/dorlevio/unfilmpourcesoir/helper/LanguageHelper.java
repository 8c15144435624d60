/*
 * Reduces the device locale to FR or EN and gives the matching TMDB language string.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import java.util.Locale;

public class LanguageHelper {

    public enum LANGUAGE {
        FR,
        EN
    }

    public static LANGUAGE getDeviceLanguage() {
        LANGUAGE lang = LANGUAGE.EN;
        // Only the "fr" language code gives FR, whatever the region (fr_CA too). Every other
        // locale, such as de, gives EN.
        if (Locale.getDefault().getLanguage().equals("fr")) {
            lang = LANGUAGE.FR;
        }
        return lang;
    }

    public static String getTmdbLanguage() {
        String lang = "en-EN,null";
        if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
            lang = "fr-FR,null";
        }
        return lang;
    }
}
