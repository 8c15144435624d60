/*
 * Maps TMDB genre ids to French or English names and finds each genre's color in FiltersManager's
 * genre list. It uses these to fill up to three genre badge TextViews for a movie or series.
 * manageGenre puts either the active genre filter or the movie's first colored genre into the
 * first badge, then fills the other badges in the movie's genre order. setGenreColor shows each
 * badge and tints its text and border. A color of 0 means the genre has no color; such genres get
 * no badge from the list loops.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import java.util.ArrayList;
import java.util.List;

public class GenreHelper {

    /**
     * The flag picks the table, and the same id can give a different name: 10751 is "Famille" for
     * movies but "Familial" for series.
     */
    public static String getGenreName(int id, FiltersManager.PROVIDER provider, LanguageHelper.LANGUAGE language, boolean movie) {
        if (movie) {
            return getGenreMovieName(id, provider, language);
        } else {
            return getGenreSeriesName(id, provider, language);
        }
    }

    /**
     * Gives "" for any provider other than TMDB and for any id missing from the table. Only
     * LANGUAGE.FR gives French; EN and null both give English.
     */
    public static String getGenreMovieName(int id, FiltersManager.PROVIDER provider, LanguageHelper.LANGUAGE language) {
        String genreName = "";
        if (provider == FiltersManager.PROVIDER.TMDB) {
            switch (id) {
                // -1 is the "All" entry; manageGenre treats a filter id of -1 as no single genre
                // chosen.
                case -1:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Tous" : "All";
                    break;
                // Several genres keep the same word in both languages, so both branches return the
                // same text here.
                case 28:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Action" : "Action";
                    break;
                case 12:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Aventure" : "Adventure";
                    break;
                case 16:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Animation" : "Animation";
                    break;
                case 35:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Comédie" : "Comedy";
                    break;
                case 80:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Crime" : "Crime";
                    break;
                case 99:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Documentaire" : "Documentary";
                    break;
                case 18:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Drame" : "Drama";
                    break;
                case 10751:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Famille" : "Family";
                    break;
                case 14:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Fantastique" : "Fantasy";
                    break;
                case 36:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Historique" : "History";
                    break;
                case 27:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Horreur" : "Horror";
                    break;
                case 10402:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Musique" : "Music";
                    break;
                case 9648:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Mystère" : "Mystery";
                    break;
                case 10749:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Romance" : "Romance";
                    break;
                case 878:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Science fiction" : "Science fiction";
                    break;
                case 53:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Thriller" : "Thriller";
                    break;
                case 10752:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Guerre" : "War";
                    break;
                case 37:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Western" : "Western";
                    break;
            }
        }
        return genreName;
    }

    /**
     * The series ids differ from the movie ids. For example, 28 (Action) and 12 (Adventure) are
     * missing here and give "", while 10759 covers both.
     */
    public static String getGenreSeriesName(int id, FiltersManager.PROVIDER provider, LanguageHelper.LANGUAGE language) {
        String genreName = "";
        if (provider == FiltersManager.PROVIDER.TMDB) {
            switch (id) {
                case -1:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Tous" : "All";
                    break;
                case 16:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Animation" : "Animation";
                    break;
                case 35:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Comédie" : "Comedy";
                    break;
                case 80:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Crime" : "Crime";
                    break;
                case 99:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Documentaire" : "Documentary";
                    break;
                case 18:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Drame" : "Drama";
                    break;
                case 10751:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Familial" : "Family";
                    break;
                case 9648:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Mystère" : "Mystery";
                    break;
                case 10763:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "News" : "News";
                    break;
                case 10764:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Réalité" : "Reality";
                    break;
                case 10765:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Sci-Fi & Fantastique" : "Sci-Fi & Fantasy";
                    break;
                case 10766:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Feuilleton" : "Soap";
                    break;
                case 10762:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Enfants" : "Kids";
                    break;
                case 10767:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Talk" : "Talk";
                    break;
                case 10768:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Guerre & Politique" : "War & Politics";
                    break;
                case 10402:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Musique" : "Music";
                    break;
                case 10759:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Action & Aventure" : "Action & Adventure";
                    break;
                case 37:
                    genreName = language == LanguageHelper.LANGUAGE.FR ? "Western" : "Western";
                    break;
            }
        }
        return genreName;
    }

    /**
     * Return the color based on the genre ID
     *
     * @param genreId
     * @return android color
     */
    public static int getGenreColor(int genreId, boolean isMovie) {
        // A linear search of the movie or series genre list that returns the first match. The
        // value goes to ContextCompat.getColor, so it is a color resource id; 0 means not found.
        for (Genre genre : FiltersManager.getInstance().getListGenres(isMovie)) {
            if (genre.getId() == genreId) {
                return genre.getColor();
            }
        }
        return 0;
    }

    /**
     * Display genre based on priority
     * @param movie the movie to display
     * @param genre1 the first genre to display
     * @param genre2 the second genre to display
     * @param genre3 the third genre to display
     */
    public static void manageGenre(Movie movie, TextView genre1, TextView genre2, TextView genre3) {
        // With null or empty genres, all three badges are hidden; INVISIBLE keeps their space in
        // the layout.
        if (movie.getGenres() != null && movie.getGenres().size() > 0) {
            List<Integer> addedGenre = new ArrayList<>();
            // The active genre filter for this kind of title. isMovie is passed as !isSeries, as
            // in every call below.
            int firstGenreId = FiltersManager.getInstance().getWithGenres(!movie.isSeries()).getId();
            // With no filter and more than one genre, the first genre that has a color fills
            // genre1 and becomes firstGenreId. With exactly one genre, the branch after the loop
            // below fills genre1 instead.
            if (firstGenreId == -1) {
                if (movie.getGenres().size() > 1) {
                    for (Genre genre : movie.getGenres()) {
                        int genreColor = getGenreColor(genre.getId(), !movie.isSeries());
                        if (genreColor != 0) {
                            firstGenreId = genre.getId();
                            genre1.setText(GenreHelper.getGenreName(firstGenreId, FiltersManager.PROVIDER.TMDB, LanguageHelper.getDeviceLanguage(), !movie.isSeries()));
                            setGenreColor(genre1, genreColor);
                            break;
                        }
                    }
                }
            } else {
                // The filtered genre goes into genre1 whenever it has a color, without checking
                // that the movie lists it.
                int genreColor = getGenreColor(firstGenreId, !movie.isSeries());
                if (genreColor != 0) {
                    genre1.setText(GenreHelper.getGenreName(firstGenreId, FiltersManager.PROVIDER.TMDB, LanguageHelper.getDeviceLanguage(), !movie.isSeries()));
                    setGenreColor(genre1, genreColor);
                }
            }
            // firstGenreId is recorded even when it is -1 or no badge was filled, so the loop below
            // always starts at genre2.
            addedGenre.add(firstGenreId);

            // The next new colored genres go into genre2 and then genre3, chosen by how many ids
            // are already recorded. For example, with filter -1 and genres [18, 35, 80]: 18 fills
            // genre1, 35 fills genre2 and 80 fills genre3. Any further genres are recorded but not
            // shown.
            if (movie.getGenres().size() > 1) {
                for (Genre genre : movie.getGenres()) {
                    if (!addedGenre.contains(genre.getId())) {
                        int genreColor = getGenreColor(genre.getId(), !movie.isSeries());
                        if (genreColor != 0) {
                            TextView genreText = null;
                            if (addedGenre.size() == 1) {
                                genreText = genre2;
                            }else if (addedGenre.size() == 2) {
                                genreText = genre3;
                            }
                            if (genreText != null) {
                                genreText.setText(GenreHelper.getGenreName(genre.getId(), FiltersManager.PROVIDER.TMDB, LanguageHelper.getDeviceLanguage(), !movie.isSeries()));
                                setGenreColor(genreText, genreColor);
                                // genre2 is made visible whichever badge was just filled;
                                // setGenreColor has already shown genreText itself.
                                genre2.setVisibility(View.VISIBLE);
                            }
                            addedGenre.add(genre.getId());
                        }
                    }
                }
            } else if (movie.getGenres().size() > 0) {
                genre1.setText(GenreHelper.getGenreName(movie.getGenres().get(0).getId(), FiltersManager.PROVIDER.TMDB, LanguageHelper.getDeviceLanguage(), !movie.isSeries()));
                setGenreColor(genre1, getGenreColor(movie.getGenres().get(0).getId(), !movie.isSeries()));
            }
        } else {
            genre1.setVisibility(View.INVISIBLE);
            genre2.setVisibility(View.INVISIBLE);
            genre3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A color of 0 leaves the view untouched, including its visibility. Otherwise the view is
     * shown and its text and 3-pixel border use the color. The background must be a
     * GradientDrawable or the cast throws.
     */
    private static void setGenreColor(TextView tv, int genreColor) {
        if (genreColor != 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(ContextCompat.getColor(Application.getInstance().getContext(), genreColor));
            ((GradientDrawable) tv.getBackground()).setStroke(3, ContextCompat.getColor(Application.getInstance().getContext(), genreColor));
        }
    }
}
