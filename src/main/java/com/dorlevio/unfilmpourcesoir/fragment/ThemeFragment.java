/*
 * Builds a screen of themed movie lists from Firestore documents, reading the collection that
 * matches the device language (French or other). Each document becomes a Section. Themes whose
 * stored timestamp is recent get their cached movies, and stale ones are pushed onto
 * stackThemeToReload. listProcess then drains that stack one theme at a time: it fetches the TMDB
 * list, fills the section, writes the movies and a new timestamp back to Firestore, and calls
 * listProcess again. Once the stack is empty, sections are sorted by position, their movies by
 * descending popularity, and the result is handed to an Epoxy controller before content is shown.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.graphics.ColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.home.controler.HomeControler;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.MovieFirebase;
import com.dorlevio.unfilmpourcesoir.model.Section;
import com.dorlevio.unfilmpourcesoir.model.ThemeFirebase;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBList;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeFragment extends BaseLoadingFragment implements ReloadFragment, onLoggedFragment, onBackFragment {

    /**
     * One Section per theme document. Sections of stale themes keep null items until their refresh
     * succeeds.
     */
    List<Section> mSections;
    /**
     * Themes waiting for a TMDB refresh. They are popped last-in first-out, so the last stale
     * document read is refreshed first.
     */
    Stack<ThemeFirebase> stackThemeToReload;
    ViewHolder mViewHolder;

    public static ThemeFragment newInstance() {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        setLayout(v);

        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = v.findViewById(R.id.recyclerView);
        mViewHolder.loader = v.findViewById(R.id.loader);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSections = new ArrayList<>();
        stackThemeToReload = new Stack<>();

        // The "**" key path matches every layer, so the whole loading animation is tinted with the
        // accent color.
        mViewHolder.loader.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {

                return new SimpleColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        reload();
    }

    @Override
    protected void reTryLoading() {
        reload();
    }

    @Override
    public void reload() {

        showLoading();

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        String folder;

        if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
            folder = "tmdb_lists";
        } else {
            folder = "tmdb_lists_en";
        }

        db.collection(folder).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // An unsuccessful or empty collection shows the generic error, but only while the
                // fragment is still attached, since getString needs it.
                if (task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments() != null && task.getResult().getDocuments().size() > 0) {
                    for (DocumentSnapshot doc : task.getResult().getDocuments()) {

                        if (doc.exists()) {
                            ThemeFirebase themeFirebase = doc.toObject(ThemeFirebase.class);

                            // The Firestore document id is kept apart from getId. getId is the
                            // TMDB list id used for the request and for matching sections, and the
                            // document id is where the refresh is written back.
                            themeFirebase.setRealId(doc.getId());

                            Section section = new Section(themeFirebase.getName(), themeFirebase.getType(), themeFirebase.getPosition(), null, "theme");
                            section.setId(themeFirebase.getId());

                            mSections.add(section);

                            long time = System.currentTimeMillis();

                            // cached lists older than a day are fetched again
                            if ((time / 1000) - themeFirebase.getTimeStamp() > ConfigHelper.THEMES_REFRESH_TIME) {
                                stackThemeToReload.push(themeFirebase);
                            } else {
                                List<Movie> movies = new ArrayList<>();
                                for (MovieFirebase movieFirebase : themeFirebase.getMovies()) {
                                    movies.add(movieFirebase.getMovie());
                                }

                                section.setItems(movies);
                            }
                        }
                    }

                    // Starts the refresh chain; content is shown only after every stale theme has
                    // been processed.
                    listProcess();
                } else {
                    if (isAdded()) {
                        showError(getString(R.string.error_generic));
                    }
                }
            }
        });
    }

    private void loadList(ThemeFirebase theme) {

        TMDBInterface service = RetrofitManager.getClient(TMDBInterface.class);
        Call<TMDBList> call = service.getList(theme.getId(), FiltersManager.getInstance().getLanguage());
        call.enqueue(new Callback<TMDBList>() {
            @Override
            public void onResponse(Call<TMDBList> call, Response<TMDBList> response) {
                if (mViewHolder != null && response.isSuccessful() && response.body() != null && response.body().getItems() != null) {

                    for (Section section : mSections) {
                        // Picks the section built from this theme, then stops at the first match.
                        if (section.getId() == theme.getId()) {
                            //update your items list
                            List<Movie> movies = new ArrayList<>();

                            List<MovieFirebase> movieFirebases = new ArrayList<>();
                            for (TMDBMovieResponse item : response.body().getItems()) {

                                Movie movie = item.toMovie();
                                movies.add(movie);

                                // MovieFirebase keeps the response item with its series flag, so a
                                // later cached read can rebuild the Movie through getMovie.
                                movieFirebases.add(new MovieFirebase(item, movie.isSeries()));
                            }

                            section.setItems(movies);


                            //update firebase
                            theme.setMovies(movieFirebases);
                            // Saved in seconds, matching the age check in reload.
                            theme.setTimeStamp(System.currentTimeMillis() / 1000);

                            FirebaseFirestore db = FirebaseFirestore.getInstance();

                            String folder;

                            if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
                                folder = "tmdb_lists";
                            } else {
                                folder = "tmdb_lists_en";
                            }

                            // Merge overwrites only the fields present in theme. The next stale
                            // theme is loaded once the write succeeds or fails, once either way.
                            db.collection(folder).document(theme.getRealId()).set(theme, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    listProcess();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    listProcess();
                                }
                            });

                            break;
                        }
                    }
                } else {
                    // An HTTP error, like a network failure, leaves the section's items null and
                    // moves on.
                    listProcess();
                }
            }

            @Override
            public void onFailure(Call<TMDBList> call, Throwable t) {
                listProcess();
            }
        });
    }


    /**
     * Each call either starts one refresh or, once the stack is empty, builds the screen. Because
     * every refresh path ends by calling it again, requests run one at a time, never in parallel.
     */
    final void listProcess() {
        if (!stackThemeToReload.empty()) {
            loadList(stackThemeToReload.pop());
        } else {

            // A new controller is created and attached each time the list is finished.
            HomeControler controler = new HomeControler(getActivity());

            mViewHolder.recyclerView.setController(controler);

            Collections.sort(mSections, (section, t1) -> Integer.compare(section.getPosition(), t1.getPosition()));

            for (Section section : mSections) {
                if (section != null && section.getItems() != null) {
                    // The arguments are swapped so higher popularity comes first: 8.1 sorts ahead
                    // of 5.3.
                    Collections.sort(section.getItems(), (movie, t1) -> Double.compare(t1.getPopularity(), movie.getPopularity()));
                }
            }

            controler.setData(mSections, true);

            showContent();
        }
    }

    /**
     * Never consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Edit mode and the login, logout and account callbacks below do nothing; the content changes
     * only through reload.
     */
    @Override
    public void editMode(boolean isEdit) {

    }

    @Override
    public void reloadIfSomethingChanged() {
    }

    @Override
    public void loginIsDone() {

    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void logoutIsDone() {
    }

    @Override
    public void updateAccount() {

    }

    /**
     * Views looked up once in onCreateView from the fragment_home layout.
     */
    static class ViewHolder {
        EpoxyRecyclerView recyclerView;
        LottieAnimationView loader;
    }
}
