/*
 * Robolectric tests that inflate the score row layout, bind one Movie to an InfosScoreViewHolder
 * through the bound helper, and read back the holder's text views and section visibility. One test
 * covers a movie and the other covers a series, so together they check both branches the holder
 * chooses between.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class InfosScoreViewHolderTest {

    /**
     * Wraps the application context in the app theme before inflating, so the row is built as it
     * would be inside a themed screen, and then binds the movie once.
     */
    private static InfosScoreViewHolder bound(Movie movie) {
        View row = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(R.layout.infos_score, null);
        InfosScoreViewHolder holder = new InfosScoreViewHolder(row, null);
        holder.bindViewHolder(movie, 2);
        return holder;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void movieFactsAreRuntimeCountryBudgetAndRevenueWithADashForAnUnknownSum() {
        // A Movie built with false is treated as a film: the movie section shows and the series
        // section is hidden.
        Movie movie = new Movie(false);
        movie.setRuntime(65);
        movie.setProductionCountry("France");
        movie.setBudget(160000000);
        movie.setStats(new Statistics(7.3, 12345));
        InfosScoreViewHolder holder = bound(movie);

        assertEquals(View.VISIBLE, holder.layoutMovie.getVisibility());
        assertEquals(View.GONE, holder.layoutSerie.getVisibility());
        // The runtime of 65 minutes is split into hours and zero-padded minutes: 65 = 1 h + 5 min,
        // which gives "1h05".
        assertEquals("1h05", text(holder.duration));
        assertEquals("France", text(holder.location));
        assertEquals("160,000,000 $", text(holder.bill));
        // The revenue is never set, so the holder shows a dash instead of an amount.
        assertEquals("-", text(holder.cashIn));
        // The score 7.3 is shown with a comma as its decimal mark, while the rating count 12345
        // gets comma grouping.
        assertEquals("7,3", text(holder.scoreTmdb));
        assertEquals("12,345 ratings", text(holder.tmdbRatingCount));
    }

    @Test
    public void seriesFactsAreSeasonsEpisodesAverageDurationAndProduction() {
        // Built with true, the same Movie class is treated as a series, so only the series section
        // is filled and shown.
        Movie series = new Movie(true);
        series.setNumberOfSeasons(3);
        series.setNumberOfEpisodes(6);
        series.setAverageDuration(58);
        series.setInProduction(true);
        InfosScoreViewHolder holder = bound(series);

        assertEquals(View.GONE, holder.layoutMovie.getVisibility());
        assertEquals(View.VISIBLE, holder.layoutSerie.getVisibility());
        assertEquals("3 seasons", text(holder.seasonCount));
        assertEquals("6 episodes", text(holder.episodes));
        assertEquals("58 min per episode", text(holder.durationSerie));
        assertEquals("In production: Yes", text(holder.inProduction));
    }
}
