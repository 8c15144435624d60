/*
 * Epoxy controller that turns the parsed home sections into a title row followed by a horizontal
 * carousel of movie or series cards for each section. Epoxy calls buildModels with the list and
 * flag given to setData. Each card opens MediaDetailActivity for its item, started from the
 * activity passed to the constructor.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home.controler;

import android.app.Activity;

import com.airbnb.epoxy.CarouselModel_;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.Typed2EpoxyController;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.home.views.HomeMovieViewModel_;
import com.dorlevio.unfilmpourcesoir.fragment.home.views.HomeSectionTitleViewModel_;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Section;

import java.util.ArrayList;
import java.util.List;

public class HomeControler extends Typed2EpoxyController<List<Section>, Boolean> {

    /**
     * Used only to start the detail screen when a card is clicked.
     */
    private Activity activity;

    public HomeControler(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void buildModels(List<Section> sections, Boolean slowImage) {
        for (Section section: sections) {
            // Sections of any other type, or with no items (a theme whose refresh failed), are
            // skipped entirely, title included.
            if (section.getItems() != null && (section.getType().equals("MOVIES") || section.getType().equals("SERIES"))) {
                // The section position is the title's id, so each section needs a distinct
                // position for its title id to be distinct.
                new HomeSectionTitleViewModel_()
                        .id(section.getPosition())
                        .title(section.getName())
                        .addTo(this);

                List<EpoxyModel<?>> models = new ArrayList<>();
                for (Movie movie: section.getItems()) {
                    // The release date is cleared on the section's own Movie object, so series
                    // show no date and the passed-in data keeps the change.
                    if (movie.isSeries()) {
                        movie.setReleaseDate(null);
                    }
                    // The id joins type, section position and tmdbId, so a series with id 1399 in
                    // section 3 becomes "TV_3_1399" and the same title can appear in two sections.
                    // The image uses the w1280 size of the backdrop path. The score is 0 on the
                    // up_coming rail or when stats are missing.
                    HomeMovieViewModel_ homeMovieViewModel = new HomeMovieViewModel_()
                            .id((movie.isSeries() ? "TV_" : "MOVIE_") + String.valueOf(section.getPosition()) + "_" + movie.getTmdbId())
                            .title(movie.getTitle())
                            .description(movie.getDescription())
                            .imageUrl(Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w1280/" + movie.getBackdropPath())
                            .score(section.getRailType().equals("up_coming") || movie.getStats() == null ? 0 : movie.getStats().getUserRating())
                            .releaseDate(movie.getReleaseDate());

                    String seasonEpisodeString = "";
                    // Only the tv_airing_today rail gets an episode label, and only when both
                    // numbers are positive: season 2, episode 5 gives "S.2 E.5"; every other card
                    // gets the empty string.
                    if (section.getRailType().equals("tv_airing_today") && movie.getSeason() > 0 && movie.getEpisode() > 0) {
                        seasonEpisodeString = "S." + String.valueOf(movie.getSeason()) + " E." + String.valueOf(movie.getEpisode());
                    }

                    homeMovieViewModel.seasonEpisode(seasonEpisodeString);

                    // The lambda captures this loop's movie, so each card opens its own item;
                    // false is passed through to startActivity.
                    homeMovieViewModel.clickListener(view -> MediaDetailActivity.startActivity(this.activity, movie, false));

                    models.add(homeMovieViewModel);
                }

                // A carousel id of "carousel" plus the position, such as "carousel3", keeps it
                // apart from the title id of the same section.
                new CarouselModel_()
                        .id("carousel" + String.valueOf(section.getPosition()))
                        .models(models)
                        .addTo(this);
            }

        }
    }
}
