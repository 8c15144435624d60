/*
 * Checks that ViewHelper.pixelsToDp divides by the screen density. The xhdpi qualifier sets a
 * density of 2, so 100 pixels give 50 dp.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class ViewHelperTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsToDpDividesByTheDensity() {
        assertEquals(50, ViewHelper.pixelsToDp(100));
    }
}
