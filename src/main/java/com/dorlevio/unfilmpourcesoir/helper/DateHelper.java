package com.dorlevio.unfilmpourcesoir.helper;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateHelper {

    /**
     * Get String of month
     *
     * @param month month between 1-12
     * @return string month
     */
    public static String getMonthName(int month) {
        // The month is 1-based, so month - 1 indexes the 0-based array. 1 gives January in the
        // default locale.
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    public static int getCurrentYear() {
        Calendar calendar = GregorianCalendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Parses a TMDB "yyyy-MM-dd" date. A missing or unreadable date gives the epoch, never null.
     */
    public static Calendar parseTmdbDate(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (ParseException e) {
                // keeps the epoch
            }
        }
        return calendar;
    }
}
