/*
 * Checks NumberHelper's average of integer marks, its hours-and-minutes runtime text and its
 * revenue text. The revenue text depends on the default locale, which each test sets and the
 * after-hook restores.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class NumberHelperTest {

    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void averageIsZeroWithoutMarksAndTheMeanOtherwise() {
        // An empty list yields 0; 3 and 4 average to 3.5, so the division is not an integer one.
        assertEquals(0, NumberHelper.calculateAverage(Collections.<Integer>emptyList()), 0);
        assertEquals(3.5, NumberHelper.calculateAverage(Arrays.asList(3, 4)), 0);
    }

    @Test
    public void hoursAndMinutesPadTheMinutesToTwoDigits() {
        // 125 minutes is 2 hours and 5 minutes, with the minutes padded to 05.
        assertEquals("2h05", NumberHelper.formatHoursAndMinutes(125));
        assertEquals("1h00", NumberHelper.formatHoursAndMinutes(60));
        assertEquals("0h45", NumberHelper.formatHoursAndMinutes(45));
    }

    @Test
    public void revenueIsADashForZeroElseGroupedByTheDeviceLanguage() {
        Locale.setDefault(Locale.US);
        assertEquals("-", NumberHelper.formatRevenue(0));
        assertEquals("1,234,567 $", NumberHelper.formatRevenue(1234567));
        Locale.setDefault(Locale.FRANCE);
        // The French grouping is taken from NumberFormat itself, so the test does not hard-code
        // the separator the JDK uses.
        assertEquals(NumberFormat.getNumberInstance(Locale.FRANCE).format(1234567) + " $", NumberHelper.formatRevenue(1234567));
    }
}
