/*
 * Fills the scores-and-facts card of a title's detail page. The card holds up to three rating
 * blocks, movie or series facts, the director or creator, and a shopping affiliate link.
 * bindViewHolder drives the whole card: it stores the movie, calls the three setScore methods,
 * swaps the movie and series layouts, picks one person for the director slot and wires the link
 * for the device language. A rating block shows only when its rating is positive. Its bar animates
 * up from zero only the first time any instance shows that block, as tracked by static flags that
 * every instance shares. The two block spinners stay up until a later bind finds a positive rating
 * or a rating of -1.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.NumberHelper;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Crew;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class InfosScoreViewHolder extends InfosViewHolder {
    ImageView tmdbIcon;
    TextView scoreTmdb;
    ProgressBar progressTmdb;
    TextView tmdbRatingCount;

    TextView allocineIcon;
    TextView scoreAllocine;
    ProgressBar progressAllocine;
    ProgressBar loadingAllocine;
    View layoutAllocine;
    TextView allocineRatingCount;

    View imdbIcon;
    TextView scoreImdb;
    TextView imdbRatingCount;
    ProgressBar progressImdb;
    ProgressBar loadingImdb;

    View layoutScore;

    TextView duration;
    TextView location;
    TextView bill;
    TextView cashIn;

    View layoutMovie;

    View layoutSerie;
    TextView inProduction;
    TextView durationSerie;
    TextView episodes;
    TextView seasonCount;


    View director;
    ImageView directorImage;
    TextView directorName;

    TextView titleAmazon;
    ImageView logoAmazon;
    ImageView logoAmazonEn;

    private Movie mMovie;

    /**
     * Person opened by mOnDirectorClicked. It is set during bind from the series creator or from
     * the first crew member whose job is Director.
     */
    private Cast mDirector;

    /**
     * These flags are shared by every instance. Once a block has animated, later binds in any
     * holder set its bar directly. Within this class they are only ever set to true.
     */
    public static boolean mTmdbLoaded;
    public static boolean mAllocineLoaded;
    public static boolean mImdbLoaded;

    /**
     * Used to read the affiliate URLs and to start the browser and actor screens.
     */
    private BaseActivity activity;

    /**
     * Looks up every child view once, so repeated binds of a recycled holder only change text,
     * visibility and listeners.
     */
    public InfosScoreViewHolder(View itemView, final BaseActivity activity) {
        super(itemView);
        tmdbIcon = itemView.findViewById(R.id.icon_tmdb);
        scoreTmdb = itemView.findViewById(R.id.score_tmdb);
        progressTmdb = itemView.findViewById(R.id.progressBar_tmdb);
        tmdbRatingCount = itemView.findViewById(R.id.tmdb_rating_count);

        allocineIcon = itemView.findViewById(R.id.icon_allocine);
        scoreAllocine = itemView.findViewById(R.id.score_allocine);
        progressAllocine = itemView.findViewById(R.id.progressBar_allocine);
        loadingAllocine = itemView.findViewById(R.id.loading_allocine);
        layoutAllocine = itemView.findViewById(R.id.layout_allocine);
        allocineRatingCount = itemView.findViewById(R.id.allocine_rating_count);

        imdbIcon = itemView.findViewById(R.id.icon_imdb);
        scoreImdb = itemView.findViewById(R.id.score_imdb);
        imdbRatingCount = itemView.findViewById(R.id.imdb_rating_count);
        progressImdb = itemView.findViewById(R.id.progressBar_imdb);
        loadingImdb = itemView.findViewById(R.id.loading_imdb);

        layoutScore = itemView.findViewById(R.id.layout_score);

        duration = itemView.findViewById(R.id.duration);
        location = itemView.findViewById(R.id.location);
        bill = itemView.findViewById(R.id.bill);
        cashIn = itemView.findViewById(R.id.cash_in);

        layoutMovie = itemView.findViewById(R.id.layout_movie);
        layoutSerie = itemView.findViewById(R.id.layout_serie);

        inProduction = itemView.findViewById(R.id.in_production);
        durationSerie = itemView.findViewById(R.id.duration_serie);
        episodes = itemView.findViewById(R.id.episodes);
        seasonCount = itemView.findViewById(R.id.seasons);

        director = itemView.findViewById(R.id.director);
        directorImage = itemView.findViewById(R.id.director_image);
        directorName = itemView.findViewById(R.id.director_name);

        titleAmazon = itemView.findViewById(R.id.title_amazon);
        logoAmazon = itemView.findViewById(R.id.go_to_amazonn);
        logoAmazonEn = itemView.findViewById(R.id.go_to_amazon_en);

        this.activity = activity;
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
        mMovie = movie;
        if (mMovie != null) {

            // Only French-language devices get the setScoreAllocine block. Elsewhere its spinner
            // is hidden at once, so it never spins with no score coming to replace it.
            if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                setScoreAllocine();
            }else {
                loadingAllocine.setVisibility(View.GONE);
            }

            setScoreTmdb();
            setScoreImdb();

            //Progress
            setProgressTint(loadingAllocine, R.color.yellow_allocine);
            // Both spinners are tinted on every bind, whether or not the score methods have
            // already hidden them.
            setProgressTint(loadingImdb, R.color.orange);

            //Movie specials
            if (!movie.isSeries()) {
                // Only one of the two detail layouts is visible at a time, so a recycled holder
                // switches cleanly between movie and series.
                layoutMovie.setVisibility(View.VISIBLE);
                layoutSerie.setVisibility(View.GONE);
                // NumberHelper turns runtime, budget and revenue into display text, while the
                // country string is shown as is.
                duration.setText(NumberHelper.formatHoursAndMinutes(mMovie.getRuntime()));
                location.setText(mMovie.getProductionCountry());
                bill.setText(NumberHelper.formatRevenue(mMovie.getBudget()));
                cashIn.setText(NumberHelper.formatRevenue(mMovie.getRevenue()));
            }else {
                layoutMovie.setVisibility(View.GONE);
                layoutSerie.setVisibility(View.VISIBLE);

                // Each series line fills a format resource with one value. The in-production flag
                // is first turned into the localized yes or no word.
                seasonCount.setText(String.format(Application.getInstance().getContext().getString(R.string.number_of_seasons), movie.getNumberOfSeasons()));
                episodes.setText(String.format(Application.getInstance().getContext().getString(R.string.number_of_episodes), movie.getNumberOfEpisodes()));
                durationSerie.setText(String.format(Application.getInstance().getContext().getString(R.string.average_duration), movie.getAverageDuration()));
                inProduction.setText(String.format(Application.getInstance().getContext().getString(R.string.in_production), movie.isInProduction() ? Application.getInstance().getContext().getString(R.string.yes) : Application.getInstance().getContext().getString(R.string.no)));

            }

            //Director
            String imageUrl = null;
            // Series use their single creator. Movies scan the crew list in order, take the first
            // entry whose job is exactly "Director" and stop there.
            if (movie.isSeries() && movie.getCreatedBy() != null) {
                director.setVisibility(View.VISIBLE);
                directorName.setText(movie.getCreatedBy().getName());
                imageUrl = movie.getCreatedBy().getProfilePath();
                // Stored as a Cast, the type that ActorActivity.startActivity receives in
                // mOnDirectorClicked.
                mDirector = new Cast(movie.getCreatedBy().getId(), movie.getCreatedBy().getName(), movie.getCreatedBy().getProfilePath());
            }else if (!movie.isSeries() && mMovie.getCrews() != null && mMovie.getCrews().size() > 0) {
                for (final Crew crew : mMovie.getCrews()) {
                    if (crew.getJob().equals("Director")) {
                        director.setVisibility(View.VISIBLE);
                        imageUrl = crew.getProfilePath();
                        directorName.setText(crew.getName());
                        mDirector = new Cast(crew.getId(), crew.getName(), crew.getProfilePath());
                        break;
                    }
                }
            }

            // Click listeners are attached only when a profile path exists. Without one, the
            // placeholder avatar is loaded directly, so a recycled image view does not keep
            // another person's photo.
            if (imageUrl != null) {

                directorName.setOnClickListener(mOnDirectorClicked);
                directorImage.setOnClickListener(mOnDirectorClicked);

                // The URL is the base URL resource, then the "w185/" size segment, then the
                // profile path. The avatar placeholder shows until the image arrives.
                Picasso.get()
                        .load(Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w185/" + imageUrl)
                        .noFade()
                        .placeholder(R.drawable.avatar_placeholder)
                        .into(directorImage);
            }else{
                Picasso.get()
                        .load(R.drawable.avatar_placeholder)
                        .noFade()
                        .into(directorImage);
            }

            //Amazon
            if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                // The title is shown for both languages; only the logo, its target URL, the
                // appended word and the listener differ.
                titleAmazon.setVisibility(View.VISIBLE);
                logoAmazon.setVisibility(View.VISIBLE);
                // Records the click, then opens a browser on the affiliate URL with the title and
                // " série" or " film" appended, encoded as one query value.
                logoAmazon.setOnClickListener((v -> {
                    TrackManager.getInstance().sendGotoAmazon(String.valueOf(mMovie.getTmdbId()), mMovie.getTitle(), mMovie.isSeries() ? "SERIE" : "MOVIE");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.amazon_affiliate_url) + Uri.encode(mMovie.getTitle() + (mMovie.isSeries() ? " série" : " film"))));
                    this.activity.startActivity(browserIntent);
                }));
            }else {
                titleAmazon.setVisibility(View.VISIBLE);
                logoAmazonEn.setVisibility(View.VISIBLE);
                // Works like the French listener, but uses the English affiliate URL and appends "
                // series" or " movie".
                logoAmazonEn.setOnClickListener((v -> {
                    TrackManager.getInstance().sendGotoAmazon(String.valueOf(mMovie.getTmdbId()), mMovie.getTitle(), mMovie.isSeries() ? "SERIE" : "MOVIE");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.amazon_affiliate_en_url) + Uri.encode(mMovie.getTitle() + (mMovie.isSeries() ? " series" : " movie"))));
                    this.activity.startActivity(browserIntent);
                }));
            }

        }
    }

    /**
     * Shows the shared rating only when it is positive, and always uses a comma as the decimal
     * mark: 7.5 becomes "7,5" with a bar target of 75. This block has no spinner. Its else branch
     * hides the block's views but leaves layoutScore as it was.
     */
    protected void setScoreTmdb() {
        if (mMovie != null && mMovie.getStats() != null) {
            final double rating = mMovie.getStats().getUserRating();
            if (rating > 0) {
                scoreTmdb.setText(String.valueOf(rating).replace(".", ","));
                layoutScore.setVisibility(View.VISIBLE);
                scoreTmdb.setVisibility(View.VISIBLE);
                tmdbIcon.setVisibility(View.VISIBLE);
                progressTmdb.setVisibility(View.VISIBLE);
                tmdbRatingCount.setVisibility(View.VISIBLE);

                if (!mTmdbLoaded) {
                    mTmdbLoaded = true;
                    progressTmdb.setProgress(0);
                    // The cast to int truncates: a rating of 6.85 gives a bar target of 68.
                    setProgressAnimate(progressTmdb, (int)(mMovie.getStats().getUserRating() * 10));
                }else {
                    progressTmdb.setProgress((int)(mMovie.getStats().getUserRating() * 10));
                }
                // Counts are grouped by getFormatter. For example, 12345 becomes "12,345" followed
                // by the rating word on non-French devices.
                tmdbRatingCount.setText( getFormatter().format(mMovie.getStats().getUserRatingCount()) + " " + Application.getInstance().getContext().getString(R.string.rating));
            } else {
                scoreTmdb.setVisibility(View.GONE);
                tmdbIcon.setVisibility(View.GONE);
                progressTmdb.setVisibility(View.GONE);
                tmdbRatingCount.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Renders only when the rating and the count are both positive, and either the spinner is
     * still showing or no instance has shown this block yet. A stored rating of -1 only stops the
     * spinner. Any other non-positive value leaves the spinner as it was.
     */
    protected void setScoreAllocine() {
        if (mMovie.getAllocineRating() > 0 && mMovie.getAllocineRatingCount() > 0 && (loadingAllocine.getVisibility() == View.VISIBLE || !mAllocineLoaded)) {
            // The rating is doubled before display and bar use: 4.0 becomes 8.0 with a bar target
            // of 80.
            final double rating = mMovie.getAllocineRating() * 2;
            scoreAllocine.setVisibility(View.VISIBLE);
            progressAllocine.setVisibility(View.VISIBLE);
            allocineIcon.setVisibility(View.VISIBLE);
            layoutScore.setVisibility(View.VISIBLE);
            // String.format without a Locale uses the device's default locale, so the decimal mark
            // follows the device, for example "8,0" under French.
            scoreAllocine.setText(String.format("%.1f", rating));

            // The count is truncated to int before grouping.
            int ratingCount = (int) mMovie.getAllocineRatingCount();
            allocineRatingCount.setText( getFormatter().format(ratingCount) + " " + Application.getInstance().getContext().getString(R.string.rating));

            if (!mAllocineLoaded) {
                mAllocineLoaded = true;
                progressAllocine.setProgress(0);
                setProgressAnimate(progressAllocine, (int)(rating * 10));
            }else {
                progressAllocine.setProgress((int)(rating * 10));
            }
            // Once this spinner is gone and mAllocineLoaded is true, later binds of this holder
            // skip the block and keep the text already shown.
            loadingAllocine.setVisibility(View.GONE);

        } else if (mMovie.getAllocineRating() == -1) {
            loadingAllocine.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setScoreAllocine, but uses the rating undoubled and does not check the count. A
     * rating of 6.5 gives a bar target of 65.
     */
    protected void setScoreImdb() {
        if (mMovie.getImdbRating() > 0 && (loadingImdb.getVisibility() == View.VISIBLE || !mImdbLoaded)) {
            scoreImdb.setVisibility(View.VISIBLE);
            progressImdb.setVisibility(View.VISIBLE);
            imdbIcon.setVisibility(View.VISIBLE);
            layoutScore.setVisibility(View.VISIBLE);
            scoreImdb.setText(String.format("%.1f", mMovie.getImdbRating()));
            imdbRatingCount.setText(getFormatter().format(mMovie.getImdbRatingCount()) + " " + Application.getInstance().getContext().getString(R.string.rating));

            if (!mImdbLoaded) {
                mImdbLoaded = true;
                progressImdb.setProgress(0);
                setProgressAnimate(progressImdb, (int)(mMovie.getImdbRating() * 10));
            }else {
                progressImdb.setProgress((int)(mMovie.getImdbRating() * 10));
            }
            loadingImdb.setVisibility(View.GONE);
        } else if (mMovie.getImdbRating() == -1 || mImdbLoaded) {
            loadingImdb.setVisibility(View.GONE);
        }
    }

    //=========================================
    //          HELPER METHODS
    //=========================================

    protected void setProgressAnimate(ProgressBar pb, int progressTo) {
        // Animates the bar's progress property over 1.5 seconds, easing out toward the end. It
        // starts from the bar's current value, which callers reset to zero first, and runs up to
        // the target.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(),  progressTo);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Tints only the indeterminate drawable, which is the one the spinners draw. Before API 21
     * this goes through a DrawableCompat wrapper that is then swapped back in. From API 21 on, an
     * SRC_IN colour filter paints the drawable's shape in the given colour.
     */
    private void setProgressTint(ProgressBar progressBar, int color) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(Application.getInstance().getContext(), color));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(Application.getInstance().getContext(), color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds a new formatter on each call, set for whole numbers with digit grouping. The locale
     * sets the separator: a comma for US, the French grouping character otherwise. Fractional
     * input is rounded to no decimals.
     */
    private DecimalFormat getFormatter (){
        DecimalFormat formatter;
        if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
            formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
            formatter.applyPattern("#,###");
        }else {
            formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            formatter.applyPattern("#,###");

        }
        return formatter;
    }

    //=========================================
    //          CLICK LISTENER
    //=========================================

    View.OnClickListener mOnDirectorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the actor screen for the person found during bind; nothing happens if none was
            // stored.
            if (mDirector != null) {
                ActorActivity.startActivity(activity, mDirector, false);
            }
        }
    };

}
