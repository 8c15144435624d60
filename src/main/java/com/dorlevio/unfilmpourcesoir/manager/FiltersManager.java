/*
 * Holds one shared set of discovery filters, with separate movie and series values for
 * release-year bounds, minimum vote count, sort key and selected genre, plus a language and an
 * order direction shared by both. Most accessors take an isMovie flag: true picks the movie field
 * and false picks the series field. The constructor fills every default once, on the first
 * getInstance() call. It reads ProfileManager, DateHelper, LanguageHelper and the Application
 * context, so these must be ready before the manager is first used. Values set later are not
 * recomputed from those sources.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.helper.DateHelper;
import com.dorlevio.unfilmpourcesoir.helper.GenreHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.model.Genre;

import java.util.ArrayList;
import java.util.List;

public class FiltersManager {

    /**
     * Created on the first getInstance() call; every later call returns this same object.
     */
    private static FiltersManager sInstance;

    /**
     * Set to TMDB at the start of the constructor and otherwise changed only through setProvider.
     */
    private PROVIDER provider;

    /**
     * Release-year bounds are stored as year strings built from DateHelper.getCurrentYear(), not
     * as full dates.
     */
    private String primaryReleaseDateGte;
    private String primaryReleaseDateLte;
    private String primaryReleaseDateGteSerie;
    private String primaryReleaseDateLteSerie;
    /**
     * Minimum vote counts; both start at 20.
     */
    private int voteCountGte;
    private int voteCountGteSerie;
    /**
     * Sort keys are values from SORTED_BY.
     */
    private String sortBy;
    private String sortBySerie;
    /**
     * The selected genre; id -1 is the "all" entry that the constructor uses as the default for
     * both kinds.
     */
    private Genre withGenres;
    private Genre withGenresSerie;
    private String language;
    /**
     * Genre choices for movies and for series, filled in the constructor with names resolved once
     * for the device language.
     */
    private List<Genre> mListGenre;
    private List<Genre> mListGenreSerie;
    /**
     * A single order direction with no series counterpart, so changing it affects movies and
     * series alike.
     */
    private String orderBy;

    private FiltersManager() {
        // The provider is forced to TMDB just before the branch below, so the TMDB case is the one
        // taken while constructing.
        this.setProvider(PROVIDER.TMDB);
        this.primaryReleaseDateGte = String.valueOf(DateHelper.getCurrentYear());
        this.primaryReleaseDateLte = String.valueOf(DateHelper.getCurrentYear());
        this.voteCountGte = 20;
        if(this.getProvider() == PROVIDER.TMDB){
            // Before a profile has been loaded, popularityFirst is null and isPopularityFirst()
            // returns true, so the default sort is POPULARITY_TMDB.
            if(ProfileManager.getInstance().isPopularityFirst()){
                this.sortBy = SORTED_BY.POPULARITY_TMDB;
            }
            else{
                this.sortBy = SORTED_BY.SCORE_TMDB;
            }
        }
        else if(this.getProvider() == PROVIDER.ALLOCINE){
            this.sortBy = SORTED_BY.RATING_USER;
        }
        this.setOrderBy(SORTED_BY.ORDER_BY_ASC);
        // Needs Application.getInstance() to be set, because the "all" label comes from string
        // resources.
        this.withGenres = new Genre(-1, Application.getInstance().getApplicationContext().getString(R.string.all), 0);
        this.setWithGenresSerie(new Genre(-1, Application.getInstance().getApplicationContext().getString(R.string.all), 0));
        this.language = LanguageHelper.getTmdbLanguage();

        // Series default to a wider window than movies: if the current year is Y, series span Y-10
        // to Y, while movies span Y to Y.
        this.primaryReleaseDateGteSerie = String.valueOf(DateHelper.getCurrentYear()-10);
        this.primaryReleaseDateLteSerie = String.valueOf(DateHelper.getCurrentYear());
        this.voteCountGteSerie = 20;
        // Copies the movie sort key chosen above, so both kinds start with the same sort; later
        // changes to one leave the other alone.
        this.sortBySerie = this.sortBy;

        // The first entry, id -1, matches the default withGenres. The other entries pair a
        // provider genre id with an icon and a colour. Names are looked up once here, so a later
        // change of device language does not rename them.
        mListGenre = new ArrayList<>();
        mListGenre.add(new Genre(-1, GenreHelper.getGenreMovieName(-1, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.all));
        mListGenre.add(new Genre(28, GenreHelper.getGenreMovieName(28, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_action, R.color.colorAccent));
        mListGenre.add(new Genre(16, GenreHelper.getGenreMovieName(16, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_animation, R.color.green));
        mListGenre.add(new Genre(12, GenreHelper.getGenreMovieName(12, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_adventure2, R.color.green));
        mListGenre.add(new Genre(35, GenreHelper.getGenreMovieName(35, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_comedy, R.color.colorRipple));
        mListGenre.add(new Genre(80, GenreHelper.getGenreMovieName(80, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_crime, R.color.colorAccent));
        mListGenre.add(new Genre(99, GenreHelper.getGenreMovieName(99, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_documentary, R.color.brown));
        mListGenre.add(new Genre(18, GenreHelper.getGenreMovieName(18, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_drama, R.color.colorRipple));
        mListGenre.add(new Genre(27, GenreHelper.getGenreMovieName(27, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_horor2, R.color.colorAccent));
        mListGenre.add(new Genre(10751, GenreHelper.getGenreMovieName(10751, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_family, R.color.brown));
        mListGenre.add(new Genre(14, GenreHelper.getGenreMovieName(14, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_fantastique, R.color.green));
        mListGenre.add(new Genre(10752, GenreHelper.getGenreMovieName(10752, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_war, R.color.colorAccent));
        mListGenre.add(new Genre(10402, GenreHelper.getGenreMovieName(10402, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_musical, R.color.colorRipple));
        mListGenre.add(new Genre(9648, GenreHelper.getGenreMovieName(9648, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_mystery, R.color.brown));
        mListGenre.add(new Genre(10749, GenreHelper.getGenreMovieName(10749, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_romance, R.color.colorAccent));
        mListGenre.add(new Genre(878, GenreHelper.getGenreMovieName(878, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_sci_fi, R.color.green));
        mListGenre.add(new Genre(53, GenreHelper.getGenreMovieName(53, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_thriller, R.color.colorAccent));
        mListGenre.add(new Genre(37, GenreHelper.getGenreMovieName(37, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_western, R.color.colorAccent));

        // Series genres use their own ids and GenreHelper.getGenreSeriesName. Some ids (16, 35,
        // 80, 99, 18, 10751, 9648, 37, 10402) also appear in the movie list, but the names come
        // from the series lookup.
        mListGenreSerie = new ArrayList<>();
        mListGenreSerie.add(new Genre(-1, GenreHelper.getGenreSeriesName(-1, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.all));
        mListGenreSerie.add(new Genre(10759, GenreHelper.getGenreSeriesName(10759, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_action, R.color.green));
        mListGenreSerie.add(new Genre(16, GenreHelper.getGenreSeriesName(16, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_animation, R.color.green));
        mListGenreSerie.add(new Genre(35, GenreHelper.getGenreSeriesName(35, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_comedy, R.color.colorRipple));
        mListGenreSerie.add(new Genre(80, GenreHelper.getGenreSeriesName(80, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_crime, R.color.colorAccent));
        mListGenreSerie.add(new Genre(99, GenreHelper.getGenreSeriesName(99, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_documentary, R.color.brown));
        mListGenreSerie.add(new Genre(18, GenreHelper.getGenreSeriesName(18, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_drama, R.color.colorRipple));
        mListGenreSerie.add(new Genre(10751, GenreHelper.getGenreSeriesName(10751, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_family, R.color.brown));
        mListGenreSerie.add(new Genre(9648, GenreHelper.getGenreSeriesName(9648, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_mystery, R.color.brown));
        mListGenreSerie.add(new Genre(10765, GenreHelper.getGenreSeriesName(10765, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_sci_fi, R.color.green));
        mListGenreSerie.add(new Genre(10768, GenreHelper.getGenreSeriesName(10768, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_war, R.color.colorAccent));
        mListGenreSerie.add(new Genre(37, GenreHelper.getGenreSeriesName(37, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_western, R.color.colorAccent));

        mListGenreSerie.add(new Genre(10762, GenreHelper.getGenreSeriesName(10762, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.child, R.color.fui_bgTwitter));
        mListGenreSerie.add(new Genre(10764, GenreHelper.getGenreSeriesName(10764, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.reality, R.color.colorAccent));
        mListGenreSerie.add(new Genre(10767, GenreHelper.getGenreSeriesName(10767, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.talk, R.color.brown));
        mListGenreSerie.add(new Genre(10763, GenreHelper.getGenreSeriesName(10763, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.news, R.color.brown));
        mListGenreSerie.add(new Genre(10766, GenreHelper.getGenreSeriesName(10766, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.soap_opera, R.color.colorAccent));
        mListGenreSerie.add(new Genre(10402, GenreHelper.getGenreSeriesName(10402, PROVIDER.TMDB, LanguageHelper.getDeviceLanguage()), R.drawable.genre_musical, R.color.colorRipple));

    }

    /**
     * Lazily creates the single instance; the constructor's lookups run only on this first call.
     */
    public static FiltersManager getInstance() {
        if (sInstance == null) {
            sInstance = new FiltersManager();
        }
        return sInstance;
    }

    /**
     * Same pattern as the other flagged accessors: isMovie true reads the movie field, false reads
     * the series field.
     */
    public String getPrimaryReleaseDateGte(boolean isMovie) {
        return isMovie ? primaryReleaseDateGte : primaryReleaseDateGteSerie;
    }

    public void setPrimaryReleaseDateGte(String primaryReleaseDateGte, boolean isMovie) {
        if(isMovie){
            this.primaryReleaseDateGte = primaryReleaseDateGte;
        }
        else{
            this.primaryReleaseDateGteSerie = primaryReleaseDateGte;
        }
    }

    public String getPrimaryReleaseDateLte(boolean isMovie) {
        return isMovie ? primaryReleaseDateLte : primaryReleaseDateLteSerie;
    }

    public void setPrimaryReleaseDateLte(String primaryReleaseDateLte, boolean isMovie) {
        if(isMovie){
            this.primaryReleaseDateLte = primaryReleaseDateLte;
        }
        else{
            this.primaryReleaseDateLteSerie = primaryReleaseDateLte;
        }
    }

    public int getVoteCountGte(boolean isMovie) {
        return isMovie? voteCountGte : voteCountGteSerie;
    }

    public void setVoteCountGte(int voteCountGte, boolean isMovie) {
        if(isMovie){
            this.voteCountGte = voteCountGte;
        }
        else{
            this.voteCountGteSerie = voteCountGte;
        }
    }

    public String getSortBy(boolean isMovie) {
        return isMovie? sortBy : sortBySerie;
    }

    /**
     * After construction the movie and series sort keys are independent, so a sort set with
     * isMovie true does not change the series sort.
     */
    public void setSortBy(String sortBy, boolean isMovie) {
        if(isMovie){
            this.sortBy = sortBy;
        }
        else{
            this.sortBySerie = sortBy;
        }

    }

    public Genre getWithGenres(boolean isMovie) {
        return isMovie? withGenres : withGenresSerie;
    }

    public void setWithGenres(Genre withGenres, boolean isMovie) {
        if(isMovie){
            this.withGenres = withGenres;
        }
        else {
            this.withGenresSerie = withGenres;
        }
    }

    /**
     * The language is shared by movies and series. It starts as LanguageHelper.getTmdbLanguage()
     * and is not tied to the device language used for genre names.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public PROVIDER getProvider() {
        return provider;
    }

    public void setProvider(PROVIDER provider) {
        this.provider = provider;
    }

    /**
     * Reads and writes the same field as getWithGenres(false) and setWithGenres(genre, false).
     */
    public Genre getWithGenresSerie() {
        return withGenresSerie;
    }

    public void setWithGenresSerie(Genre withGenresSerie) {
        this.withGenresSerie = withGenresSerie;
    }

    public List<Genre> getmListGenreSerie() {
        return mListGenreSerie;
    }

    /**
     * Replaces the whole series genre list, and getListGenres(false) returns the new list from
     * then on.
     */
    public void setmListGenreSerie(List<Genre> mListGenreSerie) {
        this.mListGenreSerie = mListGenreSerie;
    }

    /**
     * Returns the stored list object itself, so a caller that edits it changes the genres seen by
     * every other caller.
     */
    public List<Genre> getListGenres(boolean isMovie) {
        return isMovie? this.mListGenre : this.mListGenreSerie;
    }

    /**
     * Starts as ORDER_BY_ASC from the constructor.
     */
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public enum PROVIDER {
        ALLOCINE, TMDB
    }

    /**
     * String constants only; the private constructor means no instance is ever needed. The
     * constructor uses POPULARITY_TMDB and SCORE_TMDB in its TMDB branch and RATING_USER in its
     * ALLOCINE branch.
     */
    public final class SORTED_BY {
        public static final String POPULARITY_TMDB = "popularity.desc";
        public static final String SCORE_TMDB = "vote_average.desc";
        public static final String RATING_USER = "rating:user";
        public static final String RATING_PRESS = "rating:press";

        /**
         * Values for orderBy, kept apart from the sort keys above.
         */
        public static final String ORDER_BY_DESC = "DESC";
        public static final String ORDER_BY_ASC = "ASC";

        private SORTED_BY() {
        }
    }
}
