/*
 * Checks that DateHelper month names are one-based and follow the JVM default locale, which each
 * test changes and the after-hook puts back.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class DateHelperTest {

    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void monthNamesAreOneBasedInTheDefaultLocale() {
        Locale.setDefault(Locale.US);
        assertEquals("January", DateHelper.getMonthName(1));
        assertEquals("December", DateHelper.getMonthName(12));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("mars", DateHelper.getMonthName(3));
    }
}
