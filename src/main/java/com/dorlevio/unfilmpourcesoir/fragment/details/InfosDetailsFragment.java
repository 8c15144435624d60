/*
 * Shows a movie's or series' runtime, production country, budget and revenue together with up to
 * three audience scores: TMDB from the movie's own stats, IMDb, and Allociné only when the device
 * language is French. Scores already stored on the Movie are drawn straight away. Otherwise
 * loadScore reads a Firestore document keyed by the TMDB id, and when that document is absent or
 * unreadable, loadFromWikiData looks up the IMDb and Allociné ids and stores them. loadFromImdb
 * and loadFromAllocine then fetch scores, merge them into the same document and copy them onto
 * mMovie, so a later view can skip the network. The IMDb and Allociné setters hide their spinner
 * and draw only while it is still visible, and every setter checks mViewHolder, which onDestroy
 * clears, before touching views from a late callback.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.florent37.allocineapi.model.Statistics;
import com.github.florent37.allocineapi.service.AllocineApi;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.BaseLoadingFragment;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.NumberHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.helper.WikiDataHelper;
import com.dorlevio.unfilmpourcesoir.manager.AllocineManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.WikiDataInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.wikidata.response.GetIdsResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to show details of a movie
 */
public class InfosDetailsFragment extends BaseLoadingFragment {
    /**
     * Bundle key under which setMovie stores the movie and onCreate reads it back.
     */
    private static final String ARG_MOVIE = "ARG_MOVIE";

    /**
     * Also receives the IMDb and Allociné scores fetched here, and onCreateView checks those
     * values to decide whether any loading is needed.
     */
    protected Movie mMovie;

    /**
     * Holds the bound views; it is null before onCreateView and after onDestroy, and async
     * callbacks test it to know whether the UI still exists.
     */
    protected ViewHolder mViewHolder;
    /**
     * Views are looked up once in onCreateView; the loading* bars are spinners whose visibility
     * tells the score setters that a load is still pending.
     */
    static class ViewHolder {
        TextView scoreTmdb , allocineIcon , tmdbRatingCount , allocineRatingCount , scoreAllocine ;
        ImageView tmdbIcon ;
        View imdbIcon ;
        TextView scoreImdb , imdbRatingCount  ;
        ProgressBar progressTmdb , progressAllocine , loadingAllocine, progressImdb, loadingImdb;
        View layoutScore , layoutAllocine ;
        TextView duration, location, bill, cashIn ;
    }

    /**
     * Ids of the title on Allociné and IMDb, filled from the cached Firestore document or from the
     * WikiData lookup and read by loadFromAllocine and loadFromImdb; they stay null until one of
     * those sources answers.
     */
    private String mAllocineId , mImdbId ;

    public InfosDetailsFragment() {
    }

    /**
     * Creates the fragment with an empty argument bundle; setMovie only stores the movie when
     * arguments exist, so this bundle is what lets the movie survive recreation.
     */
    public static InfosDetailsFragment newInstance() {
        InfosDetailsFragment fragment = new InfosDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system gets its movie back from the arguments.
        if (mMovie == null && getArguments() != null) {
            mMovie = (Movie) getArguments().getSerializable(ARG_MOVIE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_infos_detail, container, false);
        setLayout(rootView);
        mViewHolder = new ViewHolder();
        // The content area is kept at least one screen tall.
        mBaseViewHolder.switcher.setMinimumHeight(ViewHelper.getScreenHeight());

        mViewHolder.tmdbIcon = rootView.findViewById(R.id.icon_tmdb) ;
        mViewHolder.scoreTmdb = rootView.findViewById(R.id.score_tmdb) ;
        mViewHolder.progressTmdb = rootView.findViewById(R.id.progressBar_tmdb) ;
        mViewHolder.tmdbRatingCount = rootView.findViewById(R.id.tmdb_rating_count) ;

        mViewHolder.allocineIcon = rootView.findViewById(R.id.icon_allocine) ;
        mViewHolder.scoreAllocine = rootView.findViewById(R.id.score_allocine) ;
        mViewHolder.progressAllocine = rootView.findViewById(R.id.progressBar_allocine) ;
        mViewHolder.loadingAllocine = rootView.findViewById(R.id.loading_allocine);
        mViewHolder.layoutAllocine = rootView.findViewById(R.id.layout_allocine);
        mViewHolder.allocineRatingCount = rootView.findViewById(R.id.allocine_rating_count) ;

        mViewHolder.imdbIcon = rootView.findViewById(R.id.icon_imdb) ;
        mViewHolder.scoreImdb = rootView.findViewById(R.id.score_imdb) ;
        mViewHolder.imdbRatingCount = rootView.findViewById(R.id.imdb_rating_count) ;
        mViewHolder.progressImdb = rootView.findViewById(R.id.progressBar_imdb);
        mViewHolder.loadingImdb = rootView.findViewById(R.id.loading_imdb);

        mViewHolder.layoutScore = rootView.findViewById(R.id.layout_score) ;

        mViewHolder.duration = rootView.findViewById(R.id.duration);
        mViewHolder.location = rootView.findViewById(R.id.location);
        mViewHolder.bill = rootView.findViewById(R.id.bill);
        mViewHolder.cashIn = rootView.findViewById(R.id.cash_in);

         // Chooses between stored and fetched scores: on a French device both the IMDb and
         // Allociné ratings on the movie must be non-zero, elsewhere only the IMDb one. For
         // example, French with IMDb 7.2 and Allociné 0 falls through to loadScore. Zero is
         // treated as no score, and setScoreImdb and setAllocineStatsToMovie fill these fields
         // after a load.
         if(LanguageHelper.getDeviceLanguage() ==  LanguageHelper.LANGUAGE.FR && mMovie.getImdbRating() != 0 && mMovie.getAllocineRating() != 0){
             // Rebuilds a Statistics from the stored values; the stored count already includes
             // reviews, so only the rating count is set and the setter's ratings-plus-reviews sum
             // adds nothing.
             Statistics stats = new Statistics() ;
             stats.setUserRating(mMovie.getAllocineRating());
             stats.setUserRatingCount((int) mMovie.getAllocineRatingCount());
             setScoreTmdb();
             setScoreAllocine(stats);
             setScoreImdb(mMovie.getImdbRating() ,(int) mMovie.getImdbRatingCount());
             showContent();
         } else if(LanguageHelper.getDeviceLanguage() !=  LanguageHelper.LANGUAGE.FR && mMovie.getImdbRating()!= 0) {
             setScoreTmdb();
             setScoreImdb(mMovie.getImdbRating() ,(int) mMovie.getImdbRatingCount());
             showContent();
         } else {
             loadScore();
         }

        setProgressTint(mViewHolder.loadingAllocine, R.color.yellow_allocine);
        setProgressTint(mViewHolder.loadingImdb, R.color.orange);
        fillInfos();
        return rootView;
    }

    /**
     * The static facts need no network, so they are filled on every view creation whatever path
     * the scores took.
     */
    private void fillInfos() {
        mViewHolder.duration.setText(NumberHelper.formatHoursAndMinutes(mMovie.getRuntime()));
        mViewHolder.location.setText(mMovie.getProductionCountry());
        mViewHolder.bill.setText(NumberHelper.formatRevenue(mMovie.getBudget()));
        mViewHolder.cashIn.setText(NumberHelper.formatRevenue(mMovie.getRevenue()));
    }

    @Override
    protected void reTryLoading() {

    }

    /**
     * Colours a spinner's indeterminate drawable. Before Lollipop the drawable is wrapped with
     * DrawableCompat, tinted and unwrapped back; on later versions a SRC_IN colour filter
     * recolours it in place. getContext() must return an attached context.
     */
    private void setProgressTint(ProgressBar pb, int color){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable drawable = DrawableCompat.wrap(pb.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), color));
            pb.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));

        }else{
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),  color),
                    PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Draws the TMDB score at once, shows the page, then raises the spinners for the scores still
     * to come. The Allociné spinner is raised only on a French device, and setScoreAllocine draws
     * nothing while its spinner is hidden.
     */
    protected  void loadScore() {
        setScoreTmdb();
        showContent();
        if(mViewHolder != null){
            if (LanguageHelper.getDeviceLanguage() ==  LanguageHelper.LANGUAGE.FR) {
                mViewHolder.loadingAllocine.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.loadingAllocine.setVisibility(View.GONE);
            }
            mViewHolder.loadingImdb.setVisibility(View.VISIBLE);
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Movies and series are cached in separate collections, each document keyed by the TMDB
        // id; every writer below repeats the same choice.
        String collection = (!mMovie.isSeries()? "movie_id":"serie_id");
        db.collection(collection).document(String.valueOf(mMovie.getTmdbId()))
                .get().addOnCompleteListener(taskFirestore -> {
                    if (taskFirestore.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = taskFirestore.getResult() ;
                        if (documentSnapshot.exists()) {
                            // Kept in fields because loadFromImdb and loadFromAllocine read them
                            // rather than taking parameters.
                            mAllocineId = DocumentFSHelper.getStringField(documentSnapshot.getData() , "allocineId") ;
                            mImdbId = DocumentFSHelper.getStringField(documentSnapshot.getData() , "imdbId") ;
                            double imdbRating = DocumentFSHelper.getDoubleField(documentSnapshot.getData() , "imdbScore") ;
                            int imdbRatingCount = DocumentFSHelper.getIntField(documentSnapshot.getData() , "imdbRatingCount") ;
                            double allocineRating = DocumentFSHelper.getDoubleField(documentSnapshot.getData() , "allocineScore") ;
                            int allocineRatingCount = DocumentFSHelper.getIntField(documentSnapshot.getData() , "allocineRatingCount") ;
                            long timeSaved = DocumentFSHelper.getLongField(documentSnapshot.getData() , "timeStamp");
                            // Age in seconds, since loadFromImdb writes timeStamp in seconds. For
                            // example, saved at 1,000,000 and now 1,004,000 gives 4,000, which is
                            // above the limit, so the scores are fetched again.
                            long age = (System.currentTimeMillis() / 1000) - timeSaved;
                            // cached scores are refreshed when older than one hour
                            long maxAge = 3600L;
                            // A stale score (or a document holding only the ids, without a
                            // timeStamp) is fetched again; a fresh one is shown at once.
                            if (age > maxAge) {
                                loadFromImdb();
                            } else {
                                setScoreImdb(imdbRating, imdbRatingCount);
                            }
                            // Only loadFromImdb writes timeStamp, so this same age also decides
                            // whether the Allociné score is refetched.
                            if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                                if (age > maxAge) {
                                    loadFromAllocine();
                                } else if (allocineRating != 0 && allocineRatingCount != 0) {
                                    // The cached Allociné score is used only when both rating
                                    // and count are non-zero; otherwise the spinner is closed.
                                    Statistics stats = new Statistics();
                                    stats.setUserRating(allocineRating);
                                    stats.setUserRatingCount(allocineRatingCount);
                                    setAllocineStatsToMovie(stats);
                                    setScoreAllocine(stats);
                                } else {
                                    setScoreAllocine(null);
                                }
                            }
                        } else {
                            // No cached document yet, so the ids have to be found first.
                            loadFromWikiData();
                        }
                    } else {
                        // A failed read takes the same route as a missing document.
                        loadFromWikiData();
                    }
                });

    }


    /**
     * Looks up both external ids for the TMDB id through WikiData, using the series query for
     * series. On a hit it starts both score loads and writes the ids to Firestore; with no result
     * or on failure it closes the spinners empty.
     */
    protected void loadFromWikiData() {
        List<String> tmdbIds = new ArrayList<>() ;
        tmdbIds.add(String.valueOf(mMovie.getTmdbId()));
        WikiDataInterface wikiDataInterface = RetrofitManager.getClient(WikiDataInterface.class) ;
        String request = (!mMovie.isSeries()?WikiDataHelper.getTMDBRequest(tmdbIds):WikiDataHelper.getTMDBSerieRequest(tmdbIds));
        Call<GetIdsResponse> wikiDataGetIdsRequest = wikiDataInterface.request("json", request);
        wikiDataGetIdsRequest.enqueue(new Callback<GetIdsResponse>() {
            @Override
            public void onResponse(Call<GetIdsResponse> call, Response<GetIdsResponse> response) {
                // Once the view is gone everything is skipped, including the Firestore write.
                if (mViewHolder != null) {
                    if (response.isSuccessful() && response.body().getResults() != null
                            && response.body().getResults().getBindings() != null
                            && response.body().getResults().getBindings().size() > 0) {
                        // When WikiData returns several bindings, only the first is used.
                        mAllocineId = response.body().getResults().getBindings().get(0).getAllocineId().getValue();
                        mImdbId = response.body().getResults().getBindings().get(0).getImdbId().getValue();
                        loadFromImdb();
                        if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                            loadFromAllocine();
                        }
                        Map<String, Object> document = new HashMap<>();
                        document.put("tmdbId", String.valueOf(mMovie.getTmdbId()));
                        document.put("allocineId", mAllocineId);
                        document.put("imdbId", mImdbId);
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        String collection = (!mMovie.isSeries() ? "movie_id" : "serie_id");

                        // Written without merge, so the document is replaced by just these three
                        // fields; the score loads started above merge their own fields in when
                        // their results arrive.
                        db.collection(collection).document(String.valueOf(mMovie.getTmdbId())).set(document);

                    } else {
                        if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                            setScoreAllocine(null);
                        }
                        // A null score draws nothing and only hides the spinner.
                        setScoreImdb(null, 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetIdsResponse> call, Throwable t) {
                // This path does not check mViewHolder itself; the setters it calls do.
                Log.d("Error", String.valueOf(t.getMessage()));
                if (LanguageHelper.getDeviceLanguage() ==  LanguageHelper.LANGUAGE.FR) {
                    setScoreAllocine(null);
                }
                setScoreImdb(null, 0);
            }
        });
    }


    /**
     * Fetches Allociné statistics on an IO thread and handles them on the main thread, using the
     * movie or TV-series endpoint. Every path without a result ends in setScoreAllocine(null) to
     * close the spinner: a null id, a stream error, or a RuntimeException thrown while building
     * the call.
     */
    protected void loadFromAllocine() {
        if (mAllocineId != null) {
            try {
                AllocineApi allocineApi = AllocineManager.getInstance().getAllocineApi();
                if(!mMovie.isSeries()){
                    allocineApi.movie(mAllocineId, AllocineApi.Profile.MEDIUM)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(movie -> {
                                // A result that arrives after onDestroy is dropped without saving.
                                if(mViewHolder != null) {
                                    saveAllocineStats(movie.getStatistics()) ;
                                    setScoreAllocine(movie.getStatistics());
                                }
                            }, throwable -> {
                                Log.e("tag", throwable.getLocalizedMessage(), throwable);
                                setScoreAllocine(null);
                            });
                } else {
                    // For series the score is drawn before it is saved; the order has no effect
                    // because both only read the statistics.
                    allocineApi.tvserie(mAllocineId, AllocineApi.Profile.MEDIUM)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(tvserie -> {
                                        if(mViewHolder != null){
                                            setScoreAllocine(tvserie.getStatistics());
                                            saveAllocineStats(tvserie.getStatistics()) ;
                                        }
                                    }
                                    , throwable ->
                                    {
                                        Log.e("tag", throwable.getLocalizedMessage(), throwable);
                                        setScoreAllocine(null);
                                    });
                }
            } catch (RuntimeException e) {
                setScoreAllocine(null);
            }
        }else
            setScoreAllocine(null);
    }

    /**
     * Copies the stats onto mMovie and merges allocineScore and allocineRatingCount into the
     * cached document, leaving the ids and IMDb fields intact. The count is ratings plus reviews,
     * for example 1,200 + 300 = 1,500. No timeStamp is written here.
     */
    private void saveAllocineStats(Statistics statistics) {
        if(statistics != null) {
            setAllocineStatsToMovie(statistics);
            int userRatingCount = (statistics.getUserRatingCount() != null ? statistics.getUserRatingCount() : 0) + (statistics.getUserReviewCount() != null ? statistics.getUserReviewCount() : 0);
            final Map<String, Object> updates = new HashMap<>();
            updates.put("allocineScore", statistics.getUserRating());
            updates.put("allocineRatingCount", userRatingCount);
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            String collection = (!mMovie.isSeries()? "movie_id":"serie_id");
            db.collection(collection).document(String.valueOf(mMovie.getTmdbId())).set(updates, SetOptions.merge());
        }
    }

    /**
     * Null counts count as 0, and a null rating is stored as 0, which onCreateView reads as no
     * Allociné score.
     */
    private void setAllocineStatsToMovie(Statistics statistics) {
        if(statistics != null && mMovie != null) {
            int userRatingCount = (statistics.getUserRatingCount() != null ? statistics.getUserRatingCount() : 0) + (statistics.getUserReviewCount() != null ? statistics.getUserReviewCount() : 0);
            mMovie.setAllocineRatingCount(userRatingCount);
            mMovie.setAllocineRating(statistics.getUserRating() != null ? statistics.getUserRating() : 0);
        }
    }

    /**
     * Fetches the IMDb score and count for mImdbId through FirebaseManager; both come back as
     * strings and are parsed. On success they are merged into the cache with a new timeStamp in
     * seconds and then drawn. A failed task, or a result lacking either key, only closes the
     * spinner.
     */
    private void loadFromImdb() {
        FirebaseManager.getInstance().getImdbScore(mImdbId).addOnCompleteListener(taskImdb -> {
            if (taskImdb.isSuccessful()) {
                if(taskImdb.getResult().containsKey("score") && taskImdb.getResult().containsKey("ratingCount")) {
                    Double imdbRating = Double.parseDouble((String) taskImdb.getResult().get("score"));
                    int imdbRatingCount = Integer.parseInt((String) taskImdb.getResult().get("ratingCount"));
                    Map<String, Object> update = new HashMap<>();
                    update.put("imdbScore", imdbRating);
                    update.put("imdbRatingCount", imdbRatingCount);
                    update.put("timeStamp", System.currentTimeMillis() / 1000);

                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    String collection = (!mMovie.isSeries()? "movie_id":"serie_id");
                    db.collection(collection).document(String.valueOf(mMovie.getTmdbId())).set(update, SetOptions.merge());
                    setScoreImdb(imdbRating, imdbRatingCount);
                } else {
                    setScoreImdb(null, 0);
                }
            } else {
                setScoreImdb(null, 0);
            }
        });
    }

    /**
     * Draws the Allociné score only when a rating exists and the spinner is still visible, so a
     * call after the spinner was hidden changes nothing. The rating is doubled: 3.8 shows as 7.6,
     * formatted in the device locale, and the bar animates to 76. The count shown is ratings plus
     * reviews. The spinner is hidden in every case.
     */
    protected void setScoreAllocine(final Statistics statistics) {
        if(mViewHolder != null) {
            if (statistics != null) {
                if (statistics.getUserRating() != null && mViewHolder.loadingAllocine.getVisibility() == View.VISIBLE) {
                    double score = statistics.getUserRating() * 2;
                    mViewHolder.scoreAllocine.setVisibility(View.VISIBLE);
                    mViewHolder.progressAllocine.setVisibility(View.VISIBLE);
                    mViewHolder.allocineIcon.setVisibility(View.VISIBLE);
                    mViewHolder.layoutScore.setVisibility(View.VISIBLE);
                    mViewHolder.scoreAllocine.setText(String.format("%.1f", score));
                    mViewHolder.progressAllocine.setProgress(0);
                    int ratingCount = (statistics.getUserRatingCount() != null ? statistics.getUserRatingCount() : 0) + (statistics.getUserReviewCount() != null ? statistics.getUserReviewCount() : 0);
                    mViewHolder.allocineRatingCount.setText(getFormatter().format(ratingCount) + " " + getString(R.string.rating));
                    setProgressAnimate(mViewHolder.progressAllocine, (int) (score * 10));
                }
            }
            mViewHolder.loadingAllocine.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same rule as setScoreAllocine: the score is drawn only while the IMDb spinner is
     * visible. For example, 7.2 shows with one decimal in the device locale and the bar goes to
     * 72. Only a drawn score is copied onto mMovie, and that copy is what later lets onCreateView
     * skip loading.
     */
    protected void setScoreImdb(final Double imdbRating, int imdbRatingCount) {
        if(mViewHolder != null) {
            if (imdbRating != null) {
                if (mViewHolder.loadingImdb.getVisibility() == View.VISIBLE) {
                    mViewHolder.scoreImdb.setVisibility(View.VISIBLE);
                    mViewHolder.progressImdb.setVisibility(View.VISIBLE);
                    mViewHolder.imdbIcon.setVisibility(View.VISIBLE);
                    mViewHolder.layoutScore.setVisibility(View.VISIBLE);
                    mViewHolder.scoreImdb.setText(String.format("%.1f", imdbRating));
                    mViewHolder.progressImdb.setProgress(0);
                    mViewHolder.imdbRatingCount.setText(getFormatter().format(imdbRatingCount) + " " + getString(R.string.rating));
                    setProgressAnimate(mViewHolder.progressImdb, (int) (imdbRating * 10));
                    mMovie.setImdbRating(imdbRating);
                    mMovie.setImdbRatingCount(imdbRatingCount);
                }
            }
            mViewHolder.loadingImdb.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the TMDB score from mMovie's stats, or nothing if the stats are null. The decimal
     * point is always replaced by a comma, so 7.5 becomes "7,5" on any locale, and the bar goes to
     * 75. No spinner is involved.
     */
    protected void setScoreTmdb() {
        if(mViewHolder != null && mMovie.getStats() != null) {
            double userRating = mMovie.getStats().getUserRating();
            mViewHolder.scoreTmdb.setText(String.valueOf(userRating).replace(".", ","));
            mViewHolder.progressTmdb.setProgress(0);
            mViewHolder.layoutScore.setVisibility(View.VISIBLE);
            mViewHolder.scoreTmdb.setVisibility(View.VISIBLE);
            setProgressAnimate(mViewHolder.progressTmdb, (int) (mMovie.getStats().getUserRating() * 10));
            mViewHolder.tmdbRatingCount.setText(getFormatter().format(mMovie.getStats().getUserRatingCount()) + " " + getString(R.string.rating));
        }
    }

    /**
     * Builds a new integer formatter on each call, grouping every three digits. The US locale
     * gives 12,345; the French locale uses the French grouping separator instead.
     */
    private DecimalFormat getFormatter(){
        DecimalFormat formatter;
        if (LanguageHelper.getDeviceLanguage() ==  LanguageHelper.LANGUAGE.FR) {
            formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.FRANCE);
            formatter.applyPattern("#,###");
        } else {
            formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            formatter.applyPattern("#,###");

        }
        return formatter;
    }

    /**
     * Animates the bar's progress property from its current value to the target over 1.5 s,
     * slowing near the end. Callers reset progress to 0 first, so the bar grows from empty.
     */
    protected void setProgressAnimate(ProgressBar progressBar, int progressTo)
    {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",progressBar.getProgress(), progressTo);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Must be called before the view is created: onCreateView and fillInfos read mMovie without a
     * null check. The movie is also kept in the arguments, so a recreated fragment has it.
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
        if (getArguments() != null) {
            getArguments().putSerializable(ARG_MOVIE, movie);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the holder here makes pending Firestore, WikiData, Allociné and IMDb callbacks
        // skip their view updates.
        mViewHolder = null;
    }
}
