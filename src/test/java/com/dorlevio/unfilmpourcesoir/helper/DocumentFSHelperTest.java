/*
 * Pins how DocumentFSHelper reads typed values out of a plain field map. Each getter accepts a
 * fixed set of stored types and converts numeric or boolean text. For any other type, unparsable
 * text, a missing key or a null map, it falls back to 0, an empty string or false.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class DocumentFSHelperTest {

    /**
     * Wraps one value under the key "field". A null value still makes the key present, which the
     * existence test relies on.
     */
    private static Map<String, Object> doc(Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put("field", value);
        return data;
    }

    @Test
    public void longAcceptsLongAndNumericTextElseZero() {
        assertEquals(12L, DocumentFSHelper.getLongField(doc(12L), "field"));
        assertEquals(34L, DocumentFSHelper.getLongField(doc("34"), "field"));
        assertEquals(0L, DocumentFSHelper.getLongField(doc("x"), "field"));
        // The long getter rejects an Integer, so 5 reads as 0, although the int getter accepts
        // both Integer and Long.
        assertEquals(0L, DocumentFSHelper.getLongField(doc(5), "field"));
        assertEquals(0L, DocumentFSHelper.getLongField(null, "field"));
    }

    @Test
    public void intAcceptsIntegerLongAndNumericTextElseZero() {
        assertEquals(7, DocumentFSHelper.getIntField(doc(7), "field"));
        assertEquals(8, DocumentFSHelper.getIntField(doc(8L), "field"));
        assertEquals(9, DocumentFSHelper.getIntField(doc("9"), "field"));
        // The int getter rejects a Double rather than truncating it, so 1.5 gives 0, not 1.
        assertEquals(0, DocumentFSHelper.getIntField(doc(1.5), "field"));
        assertEquals(0, DocumentFSHelper.getIntField(doc(null), "missing"));
    }

    @Test
    public void doubleAcceptsDoubleLongAndNumericTextButNotInteger() {
        assertEquals(7.5, DocumentFSHelper.getDoubleField(doc(7.5), "field"), 0);
        assertEquals(8, DocumentFSHelper.getDoubleField(doc(8L), "field"), 0);
        assertEquals(9.25, DocumentFSHelper.getDoubleField(doc("9.25"), "field"), 0);
        // Unlike the int getter, the double getter rejects an Integer: 3 reads as 0, while 8L
        // reads as 8.0.
        assertEquals(0, DocumentFSHelper.getDoubleField(doc(3), "field"), 0);
        assertEquals(0, DocumentFSHelper.getDoubleField(doc("n/a"), "field"), 0);
    }

    @Test
    public void stringIsEmptyUnlessTheValueIsText() {
        assertEquals("Inception", DocumentFSHelper.getStringField(doc("Inception"), "field"));
        assertEquals("", DocumentFSHelper.getStringField(doc(42L), "field"));
        assertEquals("", DocumentFSHelper.getStringField(doc(null), "field"));
    }

    @Test
    public void booleanAcceptsBooleansAndTrueTextInAnyCase() {
        assertTrue(DocumentFSHelper.getBoolean(doc(true), "field"));
        assertTrue(DocumentFSHelper.getBoolean(doc("TRUE"), "field"));
        // Only the word true counts, in any case; "yes" and the number 1 both read as false.
        assertFalse(DocumentFSHelper.getBoolean(doc("yes"), "field"));
        assertFalse(DocumentFSHelper.getBoolean(doc(1L), "field"));
        assertFalse(DocumentFSHelper.getBoolean(null, "field"));
    }

    @Test
    public void aFieldExistsEvenWithANullValue() {
        assertTrue(DocumentFSHelper.isFieldExists(doc(null), "field"));
        assertFalse(DocumentFSHelper.isFieldExists(doc(1L), "other"));
        assertFalse(DocumentFSHelper.isFieldExists(null, "field"));
    }
}
