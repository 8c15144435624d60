/*
 * Checks that SortManager starts on alphabetical sorting and that a sort type set later is
 * returned.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;

import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment.SORT_TYPE;

import org.junit.Test;

import java.lang.reflect.Field;

public class SortManagerTest {

    @Test
    public void sortStartsAlphabeticalAndKeepsTheChoice() throws Exception {
        // The test runs without the app's test runner, so the singleton field is cleared by
        // reflection to start from a new instance.
        Field instance = SortManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(SORT_TYPE.ALPHABET, SortManager.getInstance().getSortType());

        SortManager.getInstance().setSortType(SORT_TYPE.DATE);

        assertEquals(SORT_TYPE.DATE, SortManager.getInstance().getSortType());
    }
}
