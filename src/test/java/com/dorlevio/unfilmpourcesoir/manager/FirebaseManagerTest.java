package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    /** Each test's Application installs Picasso's singleton again, so the previous one goes. */
    @After
    public void forgetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void imdbScoreComesFromTheCallable() {
        Task<HashMap> known = FirebaseManager.getInstance().getImdbScore("tt0137523");
        Task<HashMap> unknown = FirebaseManager.getInstance().getImdbScore("tt0000000");
        shadowOf(Looper.getMainLooper()).idle();

        // read as MediaDetailsFragment reads it
        assertTrue(known.isSuccessful());
        assertEquals(8.8, DocumentFSHelper.getDoubleField(known.getResult(), "score"), 0.0);
        assertEquals(2200000, DocumentFSHelper.getIntField(known.getResult(), "ratingCount"));
        assertFalse(unknown.getResult().containsKey("score"));
    }
}
