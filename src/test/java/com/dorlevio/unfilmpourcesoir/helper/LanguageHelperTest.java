/*
 * Checks that LanguageHelper maps the JVM default locale to one of two languages, with any
 * non-French locale giving English. It also checks the TMDB language string derived from that
 * language.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageHelperTest {

    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void onlyAFrenchLanguageGivesFrench() {
        // A French locale outside France still counts as French, so only the language part is
        // looked at.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals(LanguageHelper.LANGUAGE.FR, LanguageHelper.getDeviceLanguage());
        Locale.setDefault(Locale.GERMANY);
        assertEquals(LanguageHelper.LANGUAGE.EN, LanguageHelper.getDeviceLanguage());
    }

    @Test
    public void tmdbLanguageFollowsTheDeviceLanguage() {
        Locale.setDefault(Locale.FRANCE);
        // Both the French and English strings carry the same ",null" suffix, which the test pins
        // as it stands.
        assertEquals("fr-FR,null", LanguageHelper.getTmdbLanguage());
        Locale.setDefault(Locale.ITALY);
        assertEquals("en-EN,null", LanguageHelper.getTmdbLanguage());
    }
}
