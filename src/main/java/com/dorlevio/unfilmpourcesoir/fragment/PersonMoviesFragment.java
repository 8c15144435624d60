/*
 * Shows a fixed list of movies, passed in as an argument, in a two-column grid that opens the
 * detail screen when an item is tapped. The list is sorted in place by title or by release date,
 * following SortManager, and is reversed when FiltersManager's order is "DESC". reload applies the
 * current sort settings again to the same list and then hands it to the adapter.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.adapter.MovieAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PersonMoviesFragment extends BaseFragment implements ReloadFragment {

    private static final String ARGS = "ARGS";

    private ViewHolder mViewHolder;

    private MovieAdapter mMovieAdapter;
    private List<Movie> movies;


    /**
     * The list is stored as a Serializable in the arguments, so Movie must be serializable.
     */
    public static PersonMoviesFragment newInstance(ArrayList<Movie> movies) {

        Bundle args = new Bundle();
        args.putSerializable(ARGS, movies);

        PersonMoviesFragment fragment = new PersonMoviesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast is unchecked. If there are no arguments, movies stays null and nothing is
            // shown.
            movies = (List<Movie>) getArguments().getSerializable(ARGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_person_movies, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The adapter has to exist before orderListMovie, which passes the sorted list to it.
        mMovieAdapter = new MovieAdapter(getActivity(), false, true);
        orderListMovie();
        mMovieAdapter.setOnMovieClickedListener((movie, position, view) -> {
            MediaDetailActivity.startActivity(PersonMoviesFragment.this.getActivity(), movie, true);
        });

        mViewHolder.recyclerView.setAdapter(mMovieAdapter);
        // Lets the grid take part in nested scrolling with a parent that also scrolls.
        mViewHolder.recyclerView.setNestedScrollingEnabled(true);

    }

    /**
     * Sorts the movies list itself, so the changes last across reloads. Sort types other than
     * ALPHABET and DATE keep the current order, and "DESC" then reverses whatever order results.
     * For example, titles B, a, C sorted alphabetically give a, B, C, and with "DESC" they become
     * C, B, a.
     */
    private void orderListMovie() {
        if (movies != null) {
            if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.ALPHABET) {
                Collections.sort(movies, (movie, t1) -> movie.getTitle().compareToIgnoreCase(t1.getTitle()));
            } else if (SortManager.getInstance().getSortType() == SortDialogFragment.SORT_TYPE.DATE) {
                Collections.sort(movies, (movie, t1) -> movie.getReleaseCalendar().compareTo(t1.getReleaseCalendar()));
            }

            if (FiltersManager.getInstance().getOrderBy().equals("DESC")) {
                Collections.reverse(movies);
            }

            mMovieAdapter.swapData(movies);
        }
    }

    @Override
    public void reload() {
        // Runs the sort again with the current settings, for example after the user picks a new
        // sort in the dialog.
        orderListMovie();
    }

    @Override
    public void editMode(boolean isEditMode) {

    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void reloadIfSomethingChanged() {

    }

    static class ViewHolder {
        RecyclerView recyclerView;
    }
}
