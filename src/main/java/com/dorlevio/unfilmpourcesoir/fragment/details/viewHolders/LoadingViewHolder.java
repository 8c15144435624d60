/*
 * Shows either a loading animation or an empty-list message for the actors or seasons section of
 * the detail page. The type passed to the three-argument bindViewHolder chooses which list is
 * checked. The inherited two-argument version does nothing.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.model.Movie;

public class LoadingViewHolder extends InfosViewHolder {

    public enum LOADING_INFO_TYPE {
        ACTORS,
        SEASONS
    }

    public LottieAnimationView loader;
    public TextView empty;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        loader = itemView.findViewById(R.id.loader);
        empty = itemView.findViewById(R.id.empty);
    }

    public void bindViewHolder(Movie movie, int position, LOADING_INFO_TYPE loadingType) {
        // && binds tighter than ||, so the message shows only when the chosen list has loaded and
        // is empty. A null list counts as still loading and keeps the animation.
        if (loadingType == LOADING_INFO_TYPE.ACTORS && movie.getCasts() != null && movie.getCasts().size() == 0
                || loadingType == LOADING_INFO_TYPE.SEASONS && movie.getSeasons() != null && movie.getSeasons().size() == 0) {
            loader.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else {
            // The "**" key path matches every layer, so the whole animation is drawn in the accent
            // colour. The callback is added again on each bind.
            loader.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    frameInfo -> {
                        return new SimpleColorFilter(Application.getInstance().getContext().getResources().getColor(R.color.colorAccent));
                    }
            );
            loader.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder(Movie movie, int position) {
    }
}
