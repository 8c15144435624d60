/*
 * Epoxy model for one movie or series card: the attributes hold what the card shows, and bind
 * copies them into the views that Holder looks up once in bindView. Epoxy compares the attributes
 * to decide whether a card must be rebound, and every attribute except the click listener takes
 * part in that comparison.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.squareup.picasso.Picasso;

/**
 * One movie or series card of a home rail. Epoxy's processor writes HomeMovieViewModel_ from it.
 */
@EpoxyModelClass(layout = R.layout.item_home_movie)
public abstract class HomeMovieViewModel extends EpoxyModelWithHolder<HomeMovieViewModel.Holder> {

    @EpoxyAttribute String title;
    @EpoxyAttribute String description;
    @EpoxyAttribute String imageUrl;
    @EpoxyAttribute double score;
    @EpoxyAttribute String releaseDate;
    @EpoxyAttribute String seasonEpisode;
    /**
     * DoNotHash keeps the listener out of the comparison, so a new listener instance on each build
     * does not count as a change and force a rebind.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        // Picasso loads the backdrop in the background and shows the configured placeholder until
        // the image arrives.
        Picasso.get().load(imageUrl).placeholder(ConfigHelper.getPlaceholder()).into(holder.backdrop);
        holder.title.setText(title);
        holder.description.setText(description);
        // Only a positive score is shown: 7.5 gives "7.5", while 0 or below gives empty text.
        holder.score.setText(score > 0 ? String.valueOf(score) : "");
        holder.date.setText(releaseDate);
        // A null or empty date hides the label with GONE, so it takes no space in the card; the
        // season/episode label below follows the same rule.
        holder.date.setVisibility(TextUtils.isEmpty(releaseDate) ? View.GONE : View.VISIBLE);
        holder.seasonEpisode.setText(seasonEpisode);
        holder.seasonEpisode.setVisibility(TextUtils.isEmpty(seasonEpisode) ? View.GONE : View.VISIBLE);
        // Set on every bind, even to null, so a recycled view never keeps the listener of the card
        // it showed before.
        holder.itemView.setOnClickListener(clickListener);
    }

    public static class Holder extends EpoxyHolder {
        View itemView;
        ImageView backdrop;
        TextView title;
        TextView description;
        TextView score;
        TextView date;
        TextView seasonEpisode;

        @Override
        protected void bindView(View itemView) {
            this.itemView = itemView;
            backdrop = itemView.findViewById(R.id.backdrop);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            score = itemView.findViewById(R.id.score);
            date = itemView.findViewById(R.id.date);
            seasonEpisode = itemView.findViewById(R.id.season_episode);
        }
    }
}
