/*
 * Shows genres as a single-selection list. The constructor finds the index of the genre whose id
 * matches the current genre in FiltersManager. A tap stores the old and new indexes and rebinds
 * both rows. Binding the selected row notifies the listener with its genre and paints it selected
 * with a white tint, and every other row is unselected with a gray tint.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.MyViewHolder> {

    private List<Genre> mGenres;
    private Context mContext;
    private onGenreSelectedListener mOnGenreSelectedListener;

    int mRed;
    int mGray;
    int mWhite;

    int mPositionEnabled;
    int mLastPositionEnabled;

    public GenreAdapter(Context context, List<Genre> genres, boolean isSerie) {
        mGenres = genres;
        mContext = context;

        mGray = ContextCompat.getColor(mContext, R.color.gray);
        mWhite = ContextCompat.getColor(mContext, R.color.white);
        mRed = ContextCompat.getColor(mContext, R.color.colorAccent);

        // -1 stands for no previous selection.
        mPositionEnabled = 0;
        mLastPositionEnabled = -1;
        // Counts rows until an id matches; for example, ids 28, 12, 16 with a current id of 12
        // give 1. With no match, the count ends at genres.size() and no row is selected.
        for (Genre genreInfo : genres) {
            if (genreInfo.getId() == FiltersManager.getInstance().getWithGenres(isSerie).getId()) {
                break;
            }
            mPositionEnabled++;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_genre, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Genre genreInfo = mGenres.get(position);

        Picasso.get()
                .load(genreInfo.getDrawableId())
                .into(holder.image);
        // Gray is the default tint; the selected-row branch below replaces it with white.
        holder.image.setColorFilter(mGray);
        holder.genre.setText(genreInfo.getGenre());

        // The tap uses the position captured when the row was bound. It records the old selection
        // and rebinds both rows, so a tap on the selected row rebinds that row twice.
        holder.root.setOnClickListener(view -> {
            mLastPositionEnabled = mPositionEnabled;
            mPositionEnabled = position;
            notifyItemChanged(mLastPositionEnabled);
            notifyItemChanged(mPositionEnabled);
        });

        if (position == mPositionEnabled) {
            // Runs each time the selected row is bound, including the first display and the rebind
            // after a tap, so the listener can get the same genre more than once.
            if (mOnGenreSelectedListener != null) {
                mOnGenreSelectedListener.onGenreSelected(genreInfo);
            }
            holder.enabled = true;
            holder.genre.setSelected(true);
            holder.root.setSelected(true);
            holder.image.setColorFilter(mWhite);
        } else {
            // Every other row is cleared, as a recycled holder may still show another row's
            // selection.
            mLastPositionEnabled = -1;
            holder.enabled = false;
            holder.genre.setSelected(false);
            holder.root.setSelected(false);
            holder.image.setColorFilter(mGray);
        }

    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView genre;
        public View root;
        public Boolean enabled;

        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            genre = view.findViewById(R.id.genre);
            root = view.findViewById(R.id.root);

            enabled = false;
        }
    }

    public void setGenreSelectedListener(onGenreSelectedListener onGenreSelected) {
        mOnGenreSelectedListener = onGenreSelected;
    }

    public interface onGenreSelectedListener {
        void onGenreSelected(Genre genre);
    }
}
