/*
 * Tests LibrarySeasonAdapter's season checklist, in which position 0 is an all-seasons row and
 * positions 1 to n are the seasons, so 3 seasons make 4 items. The adapter is built from the
 * season count and the seasons already stored. getItemChecked returns the checked seasons in
 * ascending order, and the all-seasons row is checked exactly when every season is.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class LibrarySeasonAdapterTest {

    @Test
    public void storedSeasonsComeBackSortedAndCheckAllSeasonsOnlyWhenComplete() {
        // The stored [3, 1] come back as [1, 3]. With only two of the three seasons checked, row 0
        // stays unchecked.
        LibrarySeasonAdapter some = new LibrarySeasonAdapter(3, Arrays.asList(3, 1));
        assertEquals(4, some.getItemCount());
        assertEquals(Arrays.asList(1, 3), some.getItemChecked());
        assertFalse(row(some, 0).isChecked());
        assertTrue(row(new LibrarySeasonAdapter(3, Arrays.asList(1, 2, 3)), 0).isChecked());
    }

    @Test
    public void allSeasonsRowChecksEverySeasonAndFollowsTheirChanges() {
        LibrarySeasonAdapter adapter = new LibrarySeasonAdapter(3, Collections.emptyList());
        // Clicking row 0 checks seasons 1 to 3. Clicking row 2, which is season 2, unchecks it and
        // clears row 0. Clicking row 2 again checks row 0 once more.
        row(adapter, 0).performClick();
        assertEquals(Arrays.asList(1, 2, 3), adapter.getItemChecked());

        row(adapter, 2).performClick();
        assertEquals(Arrays.asList(1, 3), adapter.getItemChecked());
        assertFalse(row(adapter, 0).isChecked());

        row(adapter, 2).performClick();
        assertTrue(row(adapter, 0).isChecked());
    }

    /** The check box of a row as the list binds it. */
    private static CheckBox row(LibrarySeasonAdapter adapter, int position) {
        // Each call creates and binds a fresh holder, so the check box reflects the adapter's
        // state at that moment.
        LibrarySeasonAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.check);
    }
}
