/*
 * Shows one list of a movie's people in a two-column grid, picked by the list type given to
 * newInstance and the movie given through setMovie. The type is kept in the fragment arguments and
 * read back in onCreate. onCreateView inflates the layout, fills the view holder and starts
 * setupRecyclerview, which shows the loader and, 750 ms later, builds the adapter. The movie must
 * be set before that delay ends, or the ACTORS and CREW branches leave the grid unfilled. The
 * other list types do nothing after the delay.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.adapter.ActorAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.BaseLoadingFragment;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import java.util.ArrayList;

public class InfosListDetailsFragment extends BaseLoadingFragment {

    /**
     * Key under which the list type is stored in the fragment arguments bundle.
     */
    private static final String ARG_TYPE = "ARG_TYPE";

    protected ViewHolder mViewHolder;
    protected Movie mMovie;
    /**
     * Read from the arguments in onCreate; decides which branch the delayed task in
     * setupRecyclerview takes.
     */
    private INFOS_LIST_TYPE mType;

    /**
     * The type is stored as a Serializable in the arguments so it comes back when the system
     * recreates the fragment; the movie is not stored there and has to be passed again through
     * setMovie.
     */
    public static InfosListDetailsFragment newInstance(INFOS_LIST_TYPE type) {
        InfosListDetailsFragment fragment = new InfosListDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mType = (INFOS_LIST_TYPE) getArguments().getSerializable(ARG_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_infos_list, container, false);
        setLayout(rootView);

        // init view holder
        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = rootView.findViewById(R.id.recyclerView);
        mViewHolder.loader = rootView.findViewById(R.id.loader);

        // Runs after both holder fields are set, because the delayed task reads them.
        setupRecyclerview();

        return rootView;
    }

    @Override
    protected void reTryLoading() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.recyclerView.setNestedScrollingEnabled(true);
        // The KeyPath "**" matches every layer of the animation, so the whole loader is tinted
        // with the accent colour on each frame.
        mViewHolder.loader.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, (frameInfo) -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent)));
    }

    private void setupRecyclerview() {

        showLoading();

        // A Handler made here uses the looper of the current thread, the main thread during
        // onCreateView, so the grid is filled on the UI thread after 750 ms. setMovie may still be
        // called during that delay.
        new Handler().postDelayed(() -> {

            switch (mType) {

                case ACTORS:
                    // mViewHolder is set to null in onDestroy, so this check stops the delayed
                    // task from touching a destroyed fragment's views; without a movie the grid is
                    // left empty.
                    if (mViewHolder != null && mMovie != null) {
                        showContent();
                        mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        ActorAdapter actorAdapter = new ActorAdapter(getActivity(), mMovie.getCasts());
                        // The true flag is all that separates an actor tap from a crew tap; the
                        // CREW branch passes false.
                        actorAdapter.setActorClickedListener((cast, view) -> ActorActivity.startActivity(getActivity(), cast, true));
                        mViewHolder.recyclerView.setAdapter(actorAdapter);
                        showContent();
                    }
                    break;
                case CREW:
                    if (mViewHolder != null && mMovie != null && mMovie.getCrews() != null) {
                        showContent();
                        // Crew members are shown like actors; a tap opens the person on the tab of
                        // the work they did behind the camera.
                        mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        // The crews are copied into a new ArrayList<Cast> so ActorAdapter gets the
                        // list type it takes; this only compiles if crew entries are Cast or a
                        // subtype of it.
                        ActorAdapter crewAdapter = new ActorAdapter(getActivity(), new ArrayList<Cast>(mMovie.getCrews()));
                        crewAdapter.setActorClickedListener((cast, view) -> ActorActivity.startActivity(getActivity(), cast, false));
                        mViewHolder.recyclerView.setAdapter(crewAdapter);
                    }
                    break;
                case RECOMMENDATION:

                    break;
                case TRAILERS:

                    break;
                case SEASONS:

                    break;

            }


        }, 750);

    }

    /**
     * Has to run before the 750 ms delay in setupRecyclerview ends; a later call does not refill
     * the grid.
     */
    public void setMovie(Movie movie) {
        this.mMovie = movie;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a still-pending delayed task finds no holder and skips its work.
        mViewHolder = null;
    }


    /**
     * Only ACTORS and CREW fill the grid in setupRecyclerview.
     */
    public enum INFOS_LIST_TYPE {
        ACTORS,
        CREW,
        SEASONS,
        RECOMMENDATION,
        TRAILERS,
    }


    static class ViewHolder {
        RecyclerView recyclerView;
        LottieAnimationView loader;
    }

}
