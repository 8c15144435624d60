/*
 * Shows one person's profile screen. The Cast object in the host activity's intent fills the
 * header at once. Three TMDB requests then run in a chain: person details, then movie credits,
 * then TV credits from inside that callback. Only the last request builds the tab adapter and the
 * title count. The callbacks test mViewHolder, which onDestroy sets to null, as their sign that
 * the views still exist. While alive, the fragment sets the static SortDialogFragment.isActor to
 * false, and the favorite button is re-read from FavoriteManager on resume, login and logout.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.adapter.PersonMoviesViewPagerAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.BioDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.DateHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Crew;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Person;
import com.dorlevio.unfilmpourcesoir.model.Statistics;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBCreditsResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBPersonResponse;
import com.dorlevio.unfilmpourcesoir.widget.ImageOverlay;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActorDetailsFragment extends BaseLoadingFragment implements onBackFragment, onLoggedFragment {

    /**
     * Null before onCreateView and again after onDestroy. Async callbacks and the app bar listener
     * check it before updating views.
     */
    ViewHolder mViewHolder;

    /**
     * Read from the intent in onActivityCreated. Its id drives every request and favorite lookup,
     * and its name and profile path fill the header.
     */
    Cast mActor;
    /**
     * Stays null until the TV-credits callback builds it, so the sort dialog's reload has nothing
     * to refresh before then.
     */
    PersonMoviesViewPagerAdapter mPersonMoviesAdapter;
    /**
     * The bio dialog currently shown, if any. onPause dismisses it and clears this field.
     */
    BioDialogFragment mBioDialog;
    /**
     * Holds the most recently opened sort dialog.
     */
    AAH_FabulousFragment mDialog;
    /**
     * The value SortDialogFragment.isActor had before this fragment changed it, so onDestroy can
     * put it back.
     */
    private boolean mLastIsActorValue;

    public static ActorDetailsFragment newInstance() {
        return new ActorDetailsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remember the previous value, restored in onDestroy
        mLastIsActorValue = SortDialogFragment.isActor;
        // isActor is static, so this change is seen by any SortDialogFragment opened until
        // onDestroy restores the saved value.
        SortDialogFragment.isActor = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actor_details, container, false);
        // Hands the root to the loading base class, which showLoading, showContent and showError
        // later act on.
        setLayout(view);

        // Each view is looked up once here; later code reaches them only through mViewHolder.
        mViewHolder = new ViewHolder();
        mViewHolder.profileImage = view.findViewById(R.id.profile_image);
        mViewHolder.toolbar = view.findViewById(R.id.toolbar);
        mViewHolder.layoutBack = view.findViewById(R.id.layout_back);
        mViewHolder.appbar = view.findViewById(R.id.appbar);
        mViewHolder.title = view.findViewById(R.id.title2);
        mViewHolder.name = view.findViewById(R.id.name);
        mViewHolder.viewpager = view.findViewById(R.id.viewpager);
        mViewHolder.loader = view.findViewById(R.id.loader);
        mViewHolder.moviesCount = view.findViewById(R.id.movies_count);
        mViewHolder.birth = view.findViewById(R.id.birth);
        mViewHolder.origin = view.findViewById(R.id.origin);
        mViewHolder.bio = view.findViewById(R.id.bio);
        mViewHolder.tabLayout = view.findViewById(R.id.tab_layout);
        mViewHolder.favorite = view.findViewById(R.id.like);
        mViewHolder.titleMovies = view.findViewById(R.id.title_movies);
        mViewHolder.fab = view.findViewById(R.id.fab);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get intent
        mActor = (Cast) getActivity().getIntent().getExtras().getSerializable("EXTRA_ACTOR");

        TrackManager.getInstance().sendItemViewed(String.valueOf(mActor.getId()), mActor.getName(), "ACTOR");

        // Recursive condition to be able to change the color of multiple levels
        mViewHolder.loader.addValueCallback(
                new KeyPath("**"), LottieProperty.COLOR_FILTER, frameInfo -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent)));

        // image
        if (mActor.getProfilePath() != null) {
            // A 185-pixel-wide image sized for the round header; the full-screen viewer later asks
            // for the 300-pixel size.
            Picasso.get().load(getString(R.string.tmdb_image_url) + "w185/" + mActor.getProfilePath())
                    .noFade().placeholder(R.drawable.avatar_placeholder).into(mViewHolder.profileImage);
        } else {
            // Without a profile path, the placeholder is loaded through Picasso as well, so the
            // same image view handles both cases.
            Picasso.get().load(R.drawable.avatar_placeholder).noFade().into(mViewHolder.profileImage);
        }

        // listener to fade the back layout in and out while scrolling
        mViewHolder.appbar.addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {
            if (mViewHolder != null) {
                // The bar shows fully at offset 0 and is fully collapsed at -totalScrollRange. For
                // example, with range 300 and offset -250, actualHeight is 50 and alpha is about
                // 0.17, below 0.3, so the back layout fades in over 600 ms. At offset -100, alpha
                // is about 0.67 and it fades out over 200 ms.
                double actualHeight = appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset);
                double alphaMax = 0.3;

                double alpha = actualHeight / appBarLayout.getTotalScrollRange();

                // At exactly 0.3 neither branch runs, so visibility stays as it is. With a zero
                // scroll range, 0/0 gives NaN, every comparison is false, and nothing changes.
                if (alpha < alphaMax) {
                    // The isShown checks start each fade only on a real change of state, not again
                    // on every offset callback.
                    if (!mViewHolder.layoutBack.isShown()) {
                        mViewHolder.layoutBack.setAnimation(getAnimationFade(0, 1, 600));
                        mViewHolder.layoutBack.setVisibility(View.VISIBLE);
                    }
                } else if (alpha > alphaMax) {
                    if (mViewHolder.layoutBack.isShown()) {
                        mViewHolder.layoutBack.setAnimation(getAnimationFade(1, 0, 200));
                        mViewHolder.layoutBack.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // content
        mViewHolder.title.setText(mActor.getName());
        mViewHolder.name.setText(mActor.getName());

        // inject toolbar
        ((BaseActivity) getActivity()).setSupportActionBar(mViewHolder.toolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Up navigation closes the whole host activity instead of popping a back stack.
        mViewHolder.toolbar.setNavigationOnClickListener(v -> getActivity().finish());

        // Starts the request chain; the credits requests are sent only from this call's response.
        loadActorDetails();

        mViewHolder.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager has no adapter yet; tabs appear once the TV-credits callback sets one.
        mViewHolder.tabLayout.setupWithViewPager(mViewHolder.viewpager);

        mViewHolder.profileImage.setOnClickListener(v -> {
            // Without a profile image there is nothing to show larger than the placeholder.
            if (mActor.getProfilePath() == null) {
                return;
            }
            List<String> images = new ArrayList<>();
            // Only one image is ever passed, so the overlay always reads "1/1".
            images.add(getString(R.string.tmdb_image_url) + "w300/" + mActor.getProfilePath());
            ImageOverlay overlay = new ImageOverlay(getActivity());

            new ImageViewer.Builder<>(getActivity(), images)
                    .setStartPosition(0)
                    .setImageChangeListener(position ->
                            overlay.setPage(String.valueOf(position + 1) + "/" + String.valueOf(images.size())))
                    .setOverlayView(overlay)
                    .show();
        });

        mViewHolder.fab.setOnClickListener(fab -> {
            // sort dialog
            AAH_FabulousFragment sortDialog = SortDialogFragment.newInstance(SortManager.getInstance().getSortType());
            ((SortDialogFragment) sortDialog).setOnRespondListener(new SortDialogFragment.onRespondListener() {
                @Override
                public void onRespondClicked() {
                    // Each page held by the adapter must implement ReloadFragment, because the
                    // cast fails otherwise. The guards skip the loop before credits have loaded.
                    if (mPersonMoviesAdapter != null && mPersonMoviesAdapter.getFragList() != null && mPersonMoviesAdapter.getFragList().size() > 0) {
                        for (int i = 0; i < mPersonMoviesAdapter.getFragList().size(); i++) {
                            ((ReloadFragment) mPersonMoviesAdapter.getFragList().get(i).get()).reload();
                        }
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
            // Gives the dialog the button it is tied to for its show and hide transition.
            sortDialog.setParentFab(mViewHolder.fab);
            sortDialog.show(getActivity().getSupportFragmentManager(), sortDialog.getTag());
            mDialog = sortDialog;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading on every resume picks up favorite changes made on other screens while this
        // one was in the background.
        if (mViewHolder != null) {
            boolean isFavorite = FavoriteManager.getInstance().exists(String.valueOf(mActor.getId()), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE);
            mViewHolder.favorite.setChecked(isFavorite);
        }
    }

    // Functions
    private Animation getAnimationFade(int from, int to, int duration) {
        // Alpha runs from "from" to "to", so (0, 1) fades in and (1, 0) fades out. The
        // interpolator starts slowly and speeds up.
        Animation anim = new AlphaAnimation(from, to);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Loads movie credits, then TV credits from inside the first callback, so both lists are
     * complete before the adapter is built. idFinals holds each distinct movie id once and
     * idSerieFinals each distinct series id once.
     */
    final void loadDetailsPerson() {
        TMDBInterface taskService = RetrofitManager.getClient(TMDBInterface.class);
        String language = FiltersManager.getInstance().getLanguage();
        Call<TMDBCreditsResponse> creditsCall = taskService.getPersonCredits(mActor.getId(), language);
        creditsCall.enqueue(new Callback<TMDBCreditsResponse>() {
            @Override
            public void onResponse(Call<TMDBCreditsResponse> call, Response<TMDBCreditsResponse> response) {
                // Only a successful movie-credits response goes on to request TV credits. Any other
                // response shows the error, as a failed request does.
                if (mViewHolder != null && response.isSuccessful()) {
                    // These lists are captured by the TV-credits callback, so movies and series
                    // end up together in casts and crews.
                    ArrayList<Movie> casts = new ArrayList<>();
                    ArrayList<Movie> crews = new ArrayList<>();
                    // idCasts and idCrews remove duplicates within one list only. idFinals is
                    // shared by both, so it ends up with each movie once.
                    List<Integer> idCasts = new ArrayList<>();
                    List<Integer> idCrews = new ArrayList<>();
                    List<Integer> idFinals = new ArrayList<>();

                    for (Crew crew : response.body().getCrew()) {
                        setMovieCrew(crew, crews, idCrews, idFinals, false, crew.getReleaseDate());
                    }
                    for (Cast cast : response.body().getCast()) {
                        setMovieCast(cast, casts, idCasts, idFinals, false, cast.getReleaseDate());
                    }

                    // Sent only after the movie credits are in hand, so the adapter below always
                    // sees both sets.
                    Call<TMDBCreditsResponse> tvCreditsCall = taskService.getPersonTvCredits(mActor.getId(), language);
                    tvCreditsCall.enqueue(new Callback<TMDBCreditsResponse>() {
                        @Override
                        public void onResponse(Call<TMDBCreditsResponse> call, Response<TMDBCreditsResponse> response2) {
                            if (mViewHolder != null && !response2.isSuccessful()) {
                                showError(getString(R.string.error_generic));
                                return;
                            }
                            if (mViewHolder != null) {
                                // Set by any TV entry, even a crew entry that setMovieCrew skips
                                // for its job.
                                boolean hasSeries = false;
                                // Series ids are TMDB tv ids, apart from movie ids, so a series
                                // sharing a movie's number is still its own title.
                                List<Integer> idSerieCasts = new ArrayList<>();
                                List<Integer> idSerieCrews = new ArrayList<>();
                                List<Integer> idSerieFinals = new ArrayList<>();

                                // The series lists use their own id lists, so movie ids never
                                // suppress series entries.
                                for (Crew crew : response2.body().getCrew()) {
                                    setMovieCrew(crew, crews, idSerieCrews, idSerieFinals, true, crew.getFirstAirDate());
                                    hasSeries = true;
                                }
                                for (Cast cast : response2.body().getCast()) {
                                    setMovieCast(cast, casts, idSerieCasts, idSerieFinals, true, cast.getFirstAirDate());
                                    hasSeries = true;
                                }

                                // TreeMap orders keys alphabetically, so the adapter always
                                // receives "CAST" before "CREW". A list that stays empty gets no
                                // key at all.
                                Map<String, ArrayList<Movie>> dict = new TreeMap<>();
                                if (crews.size() > 0) {
                                    dict.put("CREW", crews);
                                }
                                if (casts.size() > 0) {
                                    dict.put("CAST", casts);
                                }

                                mViewHolder.titleMovies.setText(getString(hasSeries ? R.string.movies_and_series : R.string.movies));
                                mPersonMoviesAdapter = new PersonMoviesViewPagerAdapter(getChildFragmentManager(), dict, hasSeries);
                                mViewHolder.viewpager.setAdapter(mPersonMoviesAdapter);
                                // Reached from a cast, the page opens on the movies tab (the
                                // last one); reached as a director, on the directing tab.
                                if (getActivity().getIntent().getBooleanExtra(ActorActivity.EXTRA_IS_CAST, true)) {
                                    mViewHolder.viewpager.setCurrentItem(mPersonMoviesAdapter.getCount() - 1);
                                }

                                // Counts distinct titles across cast and crew. Someone who
                                // directed and acted in the same title counts it once.
                                mViewHolder.moviesCount.setText(String.valueOf(idFinals.size() + idSerieFinals.size()));
                            }

                            // Reached both after filling the views and after a successful response
                            // whose views are already gone.
                            showContent();
                        }

                        @Override
                        public void onFailure(Call<TMDBCreditsResponse> call, Throwable t) {
                            if (mViewHolder != null) {
                                Log.d("Error", String.valueOf(t.getMessage()));
                                showError(getString(R.string.error_generic));
                            }
                        }
                    });
                } else if (mViewHolder != null) {
                    // An unsuccessful movie-credits response ends the chain here, and no TV
                    // request is made.
                    showError(getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<TMDBCreditsResponse> call, Throwable t) {
                if (mViewHolder != null) {
                    Log.d("Error", String.valueOf(t.getMessage()));
                    showError(getString(R.string.error_generic));
                }
            }
        });
    }

    private Movie setMovieCrew(Crew crew, List<Movie> list, List<Integer> idList, List<Integer> idFinals, boolean isSerie, String releaseDate) {
        // Case-insensitive substring test. "Director", "Co-Director" and "Executive Producer" all
        // match, while "Writer" does not.
        boolean isProducer = crew.getJob().toLowerCase().contains("direct") || crew.getJob().toLowerCase().contains("produ");

        // A person listed twice on one title, such as Director and Producer, yields a single entry
        // for that id.
        if (isProducer && !idList.contains(crew.getId())) {
            Movie movie = new Movie(false);
            movie.setTmdbId(crew.getId());
            // Movies carry their label in title and TV series in name, so isSerie picks the field.
            movie.setTitle(!isSerie ? crew.getTitle() : crew.getName());
            movie.setPosterPath(crew.getPosterPath());
            movie.setBackdropPath(crew.getBackdropPath());
            // Rating and vote count are copied into a Statistics object.
            movie.setStats(new Statistics(crew.getVoteAverage(), crew.getVoteCount()));
            movie.setSeries(isSerie);
            // The caller passes a movie's release date or a series' first air date.
            movie.setReleaseDate(releaseDate);

            list.add(movie);
            idList.add(crew.getId());

            if (!idFinals.contains(crew.getId())) {
                idFinals.add(crew.getId());
            }
            return movie;
        }

        return null;
    }

    private Movie setMovieCast(Cast cast, List<Movie> list, List<Integer> idList, List<Integer> idFinals, boolean isSerie, String releaseDate) {
        // Unlike crew, every cast credit qualifies. An actor credited for two roles in one title
        // is added once.
        if (!idList.contains(cast.getId())) {
            Movie movie = new Movie(false);
            movie.setTmdbId(cast.getId());
            // Same title and name choice as for crew: title for movies, name for series.
            movie.setTitle(!isSerie ? cast.getTitle() : cast.getName());
            movie.setPosterPath(cast.getPosterPath());
            movie.setBackdropPath(cast.getBackdropPath());
            movie.setStats(new Statistics(cast.getVoteAverage(), cast.getVoteCount()));
            movie.setSeries(isSerie);
            movie.setReleaseDate(releaseDate);

            list.add(movie);
            idList.add(cast.getId());

            if (!idFinals.contains(cast.getId())) {
                idFinals.add(cast.getId());
            }
            return movie;
        }

        return null;
    }

    private void loadActorDetails() {
        TMDBInterface service = RetrofitManager.getClient(TMDBInterface.class);

        // language from the filters
        String language = FiltersManager.getInstance().getLanguage();

        Call<TMDBPersonResponse> call = service.getPerson(mActor.getId(), language);
        call.enqueue(new Callback<TMDBPersonResponse>() {
            @Override
            public void onResponse(Call<TMDBPersonResponse> call, Response<TMDBPersonResponse> response) {
                if (mViewHolder != null) {
                    if (response.isSuccessful()) {
                        // Converts the response into the Person model used for display.
                        Person actor = response.body().toPerson();

                        // Birthday
                        if (actor.getBirthday() != null) {
                            // Expects a year-month-day string. For example, "1970-05-21" gives day
                            // "21", the month name for 5, and "1970". A string with only "1970"
                            // gives "-", an empty month and "1970".
                            String[] splitBorn = actor.getBirthday().split("-");
                            String yearBorn = "";
                            String monthBorn = "";
                            String dayBorn = "-";

                            if (splitBorn.length > 0) yearBorn = splitBorn[0];
                            // Integer.valueOf turns "05" into 5 before the name lookup.
                            if (splitBorn.length > 1 ) monthBorn = DateHelper.getMonthName(Integer.valueOf(splitBorn[1]));
                            if (splitBorn.length > 2) dayBorn = splitBorn[2];
                            mViewHolder.birth.setText(String.valueOf(dayBorn) + " " + monthBorn + " " + yearBorn);
                        } else {
                            mViewHolder.birth.setText("-");
                        }

                        // Place of birth
                        if (actor.getPlaceOfBirth() != null) {
                            // Keeps only the last segment, and a comma split takes precedence over
                            // a dash split. "Paris, France" gives " France", with its leading
                            // space kept. A place with neither separator, such as "Lyon", shows
                            // "-".
                            String originComma[] = actor.getPlaceOfBirth().split(",");
                            String originDash[] = actor.getPlaceOfBirth().split("-");
                            String origin = "";

                            if (originComma.length > 1) {
                                origin = originComma[originComma.length - 1];
                            } else if (originDash.length > 1) {
                                origin = originDash[originDash.length - 1];
                            } else {
                                origin = "-";
                            }

                            mViewHolder.origin.setText(origin);
                        } else {
                            mViewHolder.origin.setText("-");
                        }

                        // Bio
                        if (actor.getBiography() != null && !actor.getBiography().isEmpty()) {
                            // Shown only for a non-empty biography; otherwise the icon keeps its
                            // visibility from the layout.
                            mViewHolder.bio.setVisibility(View.VISIBLE);
                            mViewHolder.bio.setOnClickListener(v -> {
                                mBioDialog = BioDialogFragment.newInstance(actor.getBiography());
                                // The dialog is added through the child fragment manager, so it
                                // belongs to this fragment and not to the activity.
                                mBioDialog.show(getChildFragmentManager().beginTransaction(), "BioDialogFragment");
                            });
                        }

                        // Favorite
                        mViewHolder.favorite.setBaseActivity(getActivity());
                        mViewHolder.favorite.setVisibility(View.VISIBLE);
                        mViewHolder.favorite.setOnCheckStateChangeListener((view, checked) -> {
                            if (checked) {
                                // Saves the intent's profile path and name with the birthday from
                                // the details response.
                                FavoriteManager.getInstance().add(mActor.getId(),
                                        FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR,
                                        mActor.getProfilePath(), "", mActor.getName(), actor.getBirthday());
                            } else {
                                FavoriteManager.getInstance().remove(mActor.getId(), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR);
                            }
                        });
                    }

                    // Runs whether the details response succeeded or not, so credits still load
                    // when details fail.
                    loadDetailsPerson();
                }
            }

            @Override
            public void onFailure(Call<TMDBPersonResponse> call, Throwable t) {
                if (mViewHolder != null) {
                    Log.d("Error", String.valueOf(t.getMessage()));
                    showError(getString(R.string.error_generic));
                }
            }
        });
    }

    // Errors
    @Override
    protected void reTryLoading() {
        // Restarts the whole chain from the person details, so all three requests run again.
        showLoading();
        loadActorDetails();
    }

    @Override
    public void updateAccount() {
    }

    @Override
    public void loginIsDone() {
        // Re-reads the favorite state once the account changes.
        updateLoggedFeature();
    }

    @Override
    public void logoutIsDone() {
        updateLoggedFeature();
    }

    /**
     * Same lookup as onResume, so the button tracks FavoriteManager after login and logout.
     */
    private void updateLoggedFeature() {
        if (mViewHolder != null) {
            boolean isFavorite = FavoriteManager.getInstance().exists(String.valueOf(mActor.getId()), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE);
            mViewHolder.favorite.setChecked(isFavorite);
        }
    }

    // General functions
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here means no bio dialog survives a pause; clearing the field lets the next
        // tap create a new one.
        if (mBioDialog != null) {
            mBioDialog.dismiss();
            mBioDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, pending callbacks and the app bar listener skip their view updates.
        mViewHolder = null;
        // Restores the static flag saved in onCreate.
        SortDialogFragment.isActor = mLastIsActorValue;
    }

    /**
     * View references filled once in onCreateView and dropped as a whole in onDestroy.
     */
    static class ViewHolder {
        CircleImageView profileImage;
        AppBarLayout appbar;
        Toolbar toolbar;
        TextView title;
        TextView name;
        ViewPager viewpager;
        LottieAnimationView loader;
        TextView moviesCount;
        TextView birth;
        TextView origin;
        ImageView bio;
        TabLayout tabLayout;
        View layoutBack;
        MyShineButton favorite;
        TextView titleMovies;
        FloatingActionButton fab;
    }
}
