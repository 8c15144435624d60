/*
 * Reads typed values out of a document's key-value map. A null map, a missing key, a value of
 * another type or an unparseable string gives a default (0, "" or false) instead of an exception.
 * The numeric getters accept their own boxed type or a numeric String; the int and double getters
 * also accept a Long. isFieldExists is the guard they all share.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import java.util.Map;

public class DocumentFSHelper {

    /**
     * Only a Long or a numeric String is read; an Integer or Double value gives 0, and a string
     * like "12a" is caught and also gives 0.
     */
    public static long getLongField(Map<String, Object> data, String fieldName) {
        try {
            if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Long) {
                return (long) data.get(fieldName);
            } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof String) {
                return Long.parseLong((String) data.get(fieldName));
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Tries Integer, then Long, then String. A Long is narrowed by a cast, so 2147483648L comes
     * back as -2147483648.
     */
    public static int getIntField(Map<String, Object> data, String fieldName) {
        try {
            if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Integer) {
                return (int) data.get(fieldName);
            } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Long) {
                return (int) getLongField(data, fieldName);
            } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof String) {
                return Integer.parseInt((String) data.get(fieldName));
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Tries Double, then Long, then String, so "3.5" gives 3.5. An Integer value matches none of
     * these and gives 0.
     */
    public static double getDoubleField(Map<String, Object> data, String fieldName) {
        try {
            if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Double) {
                return (double) data.get(fieldName);
            } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Long) {
                return (double) getLongField(data, fieldName);
            } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof String) {
                return Double.parseDouble((String) data.get(fieldName));
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Any value that isn't a String, including a number, gives "" rather than its text form.
     */
    public static String getStringField(Map<String, Object> data, String fieldName) {
        if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof String) {
            return (String) data.get(fieldName);
        } else {
            return "";
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so "yes" gives false. The result
     * is boxed but never null.
     */
    public static Boolean getBoolean(Map<String, Object> data, String fieldName) {
        if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof Boolean) {
            return (Boolean) data.get(fieldName);
        } else if (isFieldExists(data, fieldName) && data.get(fieldName) instanceof String) {
            return Boolean.parseBoolean((String) data.get(fieldName));
        } else {
            return false;
        }
    }

    /**
     * containsKey is true even for a key mapped to null; the getters' instanceof checks then
     * reject it and return their default.
     */
    public static boolean isFieldExists(Map<String, Object> data, String field) {
        return data != null && data.containsKey(field);
    }
}
