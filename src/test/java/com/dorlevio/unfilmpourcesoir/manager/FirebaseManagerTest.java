/*
 * Checks that FirebaseManager.getImdbScore returns the callable's answer as a HashMap task, read
 * field by field through DocumentFSHelper: one known id yields a score and a rating count, the
 * other yields a map with no score key.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class FirebaseManagerTest {


    @Test
    public void imdbScoreComesFromTheCallable() {
        Task<HashMap> known = FirebaseManager.getInstance().getImdbScore("tt0137523");
        Task<HashMap> unknown = FirebaseManager.getInstance().getImdbScore("tt0000000");
        // The tasks' listeners are posted to the main looper, so it is idled before isSuccessful
        // or getResult is read.
        shadowOf(Looper.getMainLooper()).idle();

        // read as MediaDetailsFragment reads it
        assertTrue(known.isSuccessful());
        assertEquals(8.8, DocumentFSHelper.getDoubleField(known.getResult(), "score"), 0.0);
        assertEquals(2200000, DocumentFSHelper.getIntField(known.getResult(), "ratingCount"));
        // getResult is called on this task directly, so the unknown id must also succeed, just
        // with no score key in its map.
        assertFalse(unknown.getResult().containsKey("score"));
    }
}
