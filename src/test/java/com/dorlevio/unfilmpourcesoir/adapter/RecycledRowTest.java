/*
 * Binds one holder first to one position and then to another, as RecyclerView does when it
 * recycles a view, and checks that nothing from the first binding remains. For GenreAdapter the
 * state checked is selection on both the root and the genre views; for ActorAdapter it is the name
 * and role texts.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Cast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Issue 22: a holder that the list recycles onto another row shows that row alone. */
@RunWith(AppTestRunner.class)
public class RecycledRowTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aGenreRowBoundOnTheSelectedRowsHolderIsNotSelected() {
        // Position 0 of this genre list is bound as selected, which the first assertion
        // establishes.
        GenreAdapter adapter = new GenreAdapter(app, FiltersManager.getInstance().getListGenres(true), true);
        GenreAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(holder.root.isSelected());

        // Position 3 is not selected, so this binding must clear the selected state that position
        // 0 left on the holder.
        adapter.onBindViewHolder(holder, 3);
        assertFalse(holder.root.isSelected());
        assertFalse(holder.genre.isSelected());
    }

    @Test
    public void aCastEntryWithoutNameOrRoleShowsNoneOfThePreviousActors() {
        Cast pitt = new Cast(287, "Brad Pitt", null);
        pitt.setCharacter("Tyler Durden");
        // The second entry has a null name and no character. Binding it must set the texts to
        // empty strings rather than leave the first entry's texts.
        ActorAdapter adapter = new ActorAdapter(app, Arrays.asList(pitt, new Cast(1283, null, null)));
        ActorAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Tyler Durden", holder.role.getText().toString());

        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.name.getText().toString());
        assertEquals("", holder.role.getText().toString());
    }
}
