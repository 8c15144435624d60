/*
 * Number helpers: averaging a list of marks, formatting minutes as hours and minutes, and showing
 * revenue with locale grouping and a dollar sign.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class NumberHelper {

    /**
     * [3, 4] gives 3.5. An empty list gives 0 without dividing.
     */
    public static double calculateAverage(List<Integer> marks) {
        Integer sum = 0;
        if(!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            return sum.doubleValue() / marks.size();
        }
        return sum;
    }

    /**
     * The minutes are padded to two digits: 125 gives "2h05" and 60 gives "1h00".
     */
    public static String formatHoursAndMinutes(int timeInMin) {
        String min= Integer.toString(timeInMin % 60);
        if(min.length() == 1){
            min = "0" +min;
        }
        return timeInMin / 60 + "h" + min;
    }

    /**
     * 0 gives "-". Otherwise the number is grouped by locale: 1234567 is "1,234,567 $" in US
     * format, and French format uses a space-like separator.
     */
    public static String formatRevenue(long revenue) {
        String res = "-";
        if (revenue != 0) {
            res = NumberFormat.getNumberInstance((LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) ?
                    Locale.FRANCE : Locale.US).format(revenue) + " $";
        }
        return res;
    }
}
