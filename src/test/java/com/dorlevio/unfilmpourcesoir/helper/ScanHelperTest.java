/*
 * Checks how ScanHelper cleans a scanned title: parenthesised groups are removed, leaving the
 * spaces around them, and everything from the first spaced dash onward is cut.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanHelperTest {

    @Test
    public void parenthesisGroupsAreDropped() {
        assertEquals("Alien   Director's cut", ScanHelper.sanitizeTitle("Alien (1979) (Blu-ray) Director's cut"));
    }

    @Test
    public void onlyTheTextBeforeTheFirstSpacedDashIsKept() {
        assertEquals("Movie ", ScanHelper.sanitizeTitle("Movie (2019) - GRP - 1080p"));
        // A dash with no spaces around it, as in Spider-Man, is kept.
        assertEquals("Spider-Man", ScanHelper.sanitizeTitle("Spider-Man"));
    }
}
