/*
 * Checks GenreHelper's genre-name lookup and how manageGenre spreads a movie's genres over three
 * badge views. Names come from a table keyed by provider, language and whether the title is a
 * movie or a series. The badge tests run under Robolectric and read back the text and visibility
 * that manageGenre leaves on each badge.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GenreHelperTest {

    /**
     * Rebuilt on every call of movieWithGenres, so one run never sees text or visibility left by
     * an earlier one.
     */
    private final TextView[] badges = new TextView[3];

    private Movie movieWithGenres(int... ids) {
        Movie movie = new Movie(false);
        List<Genre> genres = new ArrayList<>();
        for (int id : ids) {
            genres.add(new Genre(id, "", 0));
        }
        movie.setGenres(genres);
        for (int i = 0; i < badges.length; i++) {
            badges[i] = new TextView(RuntimeEnvironment.getApplication());
            badges[i].setBackground(new GradientDrawable());
        }
        GenreHelper.manageGenre(movie, badges[0], badges[1], badges[2]);
        return movie;
    }

    private String shown() {
        return badges[0].getText() + "|" + badges[1].getText() + "|" + badges[2].getText();
    }

    @Test
    public void namesComeFromTheMovieOrSeriesTableInTheLanguageAndOnlyForTmdb() {
        assertEquals("Famille", GenreHelper.getGenreName(10751, FiltersManager.PROVIDER.TMDB, LanguageHelper.LANGUAGE.FR, true));
        // The same id 10751 has a different French name for series than for movies, so the boolean
        // picks the movie or the series table.
        assertEquals("Familial", GenreHelper.getGenreName(10751, FiltersManager.PROVIDER.TMDB, LanguageHelper.LANGUAGE.FR, false));
        assertEquals("Comedy", GenreHelper.getGenreName(35, FiltersManager.PROVIDER.TMDB, LanguageHelper.LANGUAGE.EN, true));
        // Any provider other than TMDB gives an empty name, as does an unknown id such as 1.
        assertEquals("", GenreHelper.getGenreName(35, FiltersManager.PROVIDER.ALLOCINE, LanguageHelper.LANGUAGE.EN, true));
        assertEquals("", GenreHelper.getGenreName(1, FiltersManager.PROVIDER.TMDB, LanguageHelper.LANGUAGE.EN, true));
    }

    @Test
    public void withoutFilterTheFirstThreeColouredGenresFillTheBadgesInOrder() {
        // Four genres but only three badges, so the fourth, 80, is not shown.
        movieWithGenres(35, 18, 28, 80);
        assertEquals("Comedy|Drama|Action", shown());
    }

    @Test
    public void theFilteredGenreComesFirst() {
        // With genre 28 set as a filter on the FiltersManager singleton, Action moves to the first
        // badge and the other genres keep their order.
        FiltersManager.getInstance().setWithGenres(new Genre(28, "Action", 0), true);
        movieWithGenres(35, 18, 28, 80);
        assertEquals("Action|Comedy|Drama", shown());
    }

    @Test
    public void aSingleGenreGoesToTheFirstBadgeAndNoGenreHidesThemAll() {
        movieWithGenres(18);
        assertEquals("Drama||", shown());
        assertEquals(View.VISIBLE, badges[0].getVisibility());

        // With no genres, every badge is made INVISIBLE rather than left showing old text.
        movieWithGenres();
        for (TextView badge : badges) {
            assertEquals(View.INVISIBLE, badge.getVisibility());
        }
    }
}
