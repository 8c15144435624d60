/*
 * Checks that Robolectric creates the manifest's Application class and that getInstance returns
 * that same object. It also checks that startup configured Picasso with logging on and debug
 * indicators off, and initialised Fresco.
 */
package com.dorlevio.unfilmpourcesoir.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ApplicationTest {

    @Test
    public void hostCreatesTheManifestApplicationWithPicassoAndFresco() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());

        Picasso picasso = Picasso.get();
        assertTrue(picasso.isLoggingEnabled());
        assertFalse(picasso.areIndicatorsEnabled());
        assertTrue(Fresco.hasBeenInitialized());
        // Clears the freshly built Picasso cache; the test passes as long as this call does not
        // throw.
        app.clearPicassoCache();
    }
}
