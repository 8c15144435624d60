/*
 * Lists season labels and marks the current one with larger white text, while the others are
 * smaller and gray. Only entries other than the current one respond to taps, and a tap passes that
 * entry's position to the listener set through setListener. The current season is fixed in the
 * constructor, so the adapter never moves the highlight by itself.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;

import java.util.List;

public class SeasonSelectorAdapter extends RecyclerView.Adapter<SeasonSelectorAdapter.MyHolder> {

    private List<String> seasons;
    private int currentSeason;
    private onSeasonClickedListener mListener;

    /**
     * currentSeason is compared with list positions, so it is a zero-based index into seasons, not
     * a season number.
     */
    public SeasonSelectorAdapter(List<String> seasons, int currentSeason) {
        this.seasons = seasons;
        this.currentSeason = currentSeason;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.season.setText(seasons.get(position));
        // Size, colour and click state are set in both branches because a recycled holder keeps
        // whatever the previous entry set.
        if (currentSeason == position) {
            holder.season.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            holder.season.setTextColor(ContextCompat.getColor(Application.getInstance().getContext(), R.color.white));
            // A recycled holder may still carry the listener of another entry.
            holder.season.setOnClickListener(null);
        } else {
            holder.season.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            holder.season.setTextColor(ContextCompat.getColor(Application.getInstance().getContext(), R.color.gray));

            holder.season.setOnClickListener(v -> {
                // The tap is ignored when no listener has been set.
                if (mListener != null) mListener.onSeasonClicked(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView season;

        public MyHolder(View itemView) {
            super(itemView);
            season = itemView.findViewById(R.id.season);
        }
    }

    public interface onSeasonClickedListener {
        void onSeasonClicked(int position);
    }

    public void setListener(onSeasonClickedListener listener) {
        mListener = listener;
    }
}
