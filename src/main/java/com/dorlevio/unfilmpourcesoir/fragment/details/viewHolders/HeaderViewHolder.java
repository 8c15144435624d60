/*
 * Fills the header of a details screen for a movie or a series: poster, title, a details line,
 * description, genres, and three buttons for favorites, watch later and library. The poster load
 * drives a one-time reveal of the other header views. The description is checked for ellipsis only
 * after layout, to decide whether to show a "more" control. Button states come from
 * FavoriteManager and each button writes its change back there. The library button toggles movies
 * directly, but for series it opens a season-selection dialog after a premium check.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.AddSeasonsToLibraryDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.DateHelper;
import com.dorlevio.unfilmpourcesoir.helper.GenreHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.NumberHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class HeaderViewHolder extends InfosViewHolder {

    ImageView poster;
    TextView title;
    TextView details;
    TextView genre1;
    TextView genre2;
    TextView genre3;
    TextView description;
    View descriptionMore;
    View layoutButtonsAction;
    View headerContent;
    MyShineButton favorite;
    MyShineButton watchLater;
    MyShineButton addLibrary;
    /**
     * Set on the first successful poster load, so the reveal animation runs only once per holder
     * even when the holder is bound again.
     */
    private boolean animPosterIsDone;


    private BaseActivity mBaseActivity;
    InfosMasterAdapter.onItemClicked mOnItemClicked;

    public HeaderViewHolder(View root, BaseActivity activity, InfosMasterAdapter.onItemClicked listener) {
        super(root);

        mBaseActivity = activity;
        mOnItemClicked = listener;

        poster = root.findViewById(R.id.poster);
        title = root.findViewById(R.id.title);
        details = root.findViewById(R.id.details);
        genre1 = root.findViewById(R.id.genre_1);
        genre2 = root.findViewById(R.id.genre_2);
        genre3 = root.findViewById(R.id.genre_3);

        description = root.findViewById(R.id.description);
        descriptionMore = root.findViewById(R.id.description_more);
        layoutButtonsAction = root.findViewById(R.id.header_button_layout);
        headerContent = root.findViewById(R.id.header_content);

        favorite = root.findViewById(R.id.like);
        watchLater = root.findViewById(R.id.watch_later);
        addLibrary = root.findViewById(R.id.add_library);
    }

    @Override
    public void bindViewHolder(final Movie movie, int position) {

        // The poster loads at the w185 size, and the reveal of the rest of the header depends on
        // this load succeeding.
        Picasso.get().load(Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w185/" + movie.getPosterPath())
                .noFade()
                .into(poster, new Callback() {
                    @Override
                    public void onSuccess() {

                        // The scale-in on the poster and one shared fade-in on the header content,
                        // description and buttons start together, and those three views are then
                        // made visible; a failed load leaves them as they were.
                        if (!animPosterIsDone) {
                            animPosterIsDone = true;

                            Animation animation = AnimationUtils.loadAnimation(Application.getInstance().getContext(), R.anim.scale_in);
                            poster.startAnimation(animation);

                            Animation fadeIn = getFadeIn();
                            headerContent.startAnimation(fadeIn);
                            description.startAnimation(fadeIn);
                            layoutButtonsAction.startAnimation(fadeIn);

                            headerContent.setVisibility(View.VISIBLE);
                            layoutButtonsAction.setVisibility(View.VISIBLE);
                            description.setVisibility(View.VISIBLE);

                        }
                    }


                    @Override
                    public void onError(Exception e) {

                    }
                });


        poster.setOnClickListener(v -> {
            mOnItemClicked.onPosterClicked();
        });


        /**
         * Title
         */
        title.setText(movie.getTitle());

        /**
         * Details
         */
        if(!movie.isSeries()){
            if (movie.getReleaseDate() != null) {
                details.setVisibility(View.VISIBLE);
                Calendar calendar = movie.getReleaseCalendar();
                // Calendar.MONTH counts from 0, so one is added before asking for the name: a
                // March release has MONTH 2 and asks for month 3. The line then reads as the
                // formatted runtime followed by the month and year in parentheses.
                String month = DateHelper.getMonthName(calendar.get(Calendar.MONTH) + 1);
                details.setText(NumberHelper.formatHoursAndMinutes(movie.getRuntime()) + " (" + month +" " + String.valueOf(calendar.get(Calendar.YEAR)) + ")");
            }

        }else if (movie.isInProduction() && movie.getNextEpisodeToAir() != null) {
            // For a series still in production with a known next episode, the line shows that
            // episode's air date after the next-episode label.
            details.setVisibility(View.VISIBLE);
            Calendar calendar = movie.getNextEpisodeToAir().getAirDateCalendar();
            // French devices get a dd-MM-yyyy date built from the calendar with zero-padded day
            // and month, so day 7 with MONTH 0 gives "07-01-" followed by the year; other
            // languages show the air date string as stored.
            String date = LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" + calendar.get(Calendar.YEAR) : movie.getNextEpisodeToAir().getAirDate();
            details.setText(Application.getInstance().getContext().getString(R.string.next_episode) + " " + date);
        }else {
            // Series that have ended, or that have no next episode, hide the line.
            details.setVisibility(View.GONE);
        }


        /**
         * Description
         */
        if (!TextUtils.isEmpty(movie.getDescription())) {

            description.setText(movie.getDescription());

            // Whether the text is cut off is only known once the view has been laid out, so the
            // check waits for the next global layout pass.
            description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on its first call so the check runs once per
                    // bind; the older removal method covers versions before Jelly Bean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        description.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Only an ellipsized description gets the fading-in "more" control, and both
                    // that control and the text open the full description through the listener.
                    if (ViewHelper.isEllipsed(description)) {
                        descriptionMore.setVisibility(View.VISIBLE);
                        descriptionMore.startAnimation(getFadeIn());
                        descriptionMore.setOnClickListener(v -> mOnItemClicked.onTextClicked(movie.getDescription()));
                        description.setOnClickListener(v -> mOnItemClicked.onTextClicked(movie.getDescription()));
                    }
                }
            });
        } else {
            // With no description, the click handler from an earlier bind is cleared and a
            // no-description message is shown.
            description.setOnClickListener(null);
            description.setText(description.getContext().getString(R.string.error_no_description));
        }



        /**
         * Genres
         */
        GenreHelper.manageGenre(movie, genre1, genre2, genre3);

        /**
         * Favorite
         */
        FavoriteManager.getInstance().manageCheckedShineButton(movie, favorite, watchLater, addLibrary);

        // MOVIE or SERIE is chosen from isSeries, and that type is shared by the favorite, watch
        // later and movie library actions.
        final FavoriteManager.FAVORITE_TYPE type = (!movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.MOVIE : FavoriteManager.FAVORITE_TYPE.SERIE);

        // When checked, the title is added with its poster, backdrop, title and release date; when
        // unchecked, it is removed. Watch later below does the same under WATCH_LATER.
        favorite.setOnCheckStateChangeListener((v, trigger) -> {
            if (trigger) {
                FavoriteManager.getInstance().add(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, type, movie.getPosterPath(), movie.getBackdropPath(), movie.getTitle(), movie.getReleaseDate());
            } else {
                FavoriteManager.getInstance().remove(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, type);
            }
        });


        watchLater.setOnCheckStateChangeListener((v, trigger) -> {
            if (trigger) {
                FavoriteManager.getInstance().add(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER, type, movie.getPosterPath(), movie.getBackdropPath(), movie.getTitle(), movie.getReleaseDate());
            } else {
                FavoriteManager.getInstance().remove(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER, type);
            }
        });


        // Movies toggle library membership on each click: the current state is read from
        // FavoriteManager, the opposite action is applied, and the button is set to match.
        if(!movie.isSeries()) {
            addLibrary.setOnClickListener(v -> {

                boolean isActive;
                // Inside this branch isSeries is false, so the lookup always uses the MOVIE type,
                // the same as type.
                if (!FavoriteManager.getInstance().exists(String.valueOf(movie.getTmdbId()), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE)) {
                    isActive = true;
                    FavoriteManager.getInstance().add(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, type, movie.getPosterPath(), movie.getBackdropPath(), movie.getTitle(), movie.getReleaseDate());
                } else {
                    isActive = false;
                    FavoriteManager.getInstance().remove(movie.getTmdbId(), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, type);
                }
                addLibrary.setChecked(isActive);
            });
        }else{
            addLibrary.setOnClickListener(v -> {

                // Free users get the premium prompt once the library holds more than 15 items, so
                // 16 or more items blocks the dialog while 15 still opens it.
                if (!ProfileManager.getInstance().isPremium() && FavoriteManager.getInstance().get(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY).size() > 15) {
                    mBaseActivity.canAccess(true, true, R.string.require_premium_scan);

                }else {
                    // The dialog gets the TMDB id as a string; when it reports an update, the
                    // button is reset from whether the series is now in the library.
                    AddSeasonsToLibraryDialogFragment fragment = AddSeasonsToLibraryDialogFragment.newInstance(String.valueOf(movie.getTmdbId()), false);
                    fragment.setListener(new AddSeasonsToLibraryDialogFragment.onRespondListener() {
                        @Override
                        public void onMovieUpdated() {

                            boolean isActivated = FavoriteManager.getInstance().exists(String.valueOf(movie.getTmdbId()), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, movie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);
                            addLibrary.setChecked(isActivated, false);
                        }

                        @Override
                        public void onShowMovie() {

                        }
                    });
                    fragment.show(mBaseActivity.getSupportFragmentManager().beginTransaction(), "AddSeasonsToLibraryDialogFragment");
                }
            });
        }

        favorite.setBaseActivity(mBaseActivity);
        watchLater.setBaseActivity(mBaseActivity);
        addLibrary.setBaseActivity(mBaseActivity);
        addLibrary.setForcePremium(true);
        addLibrary.setAllowAuto(false);

    }

    /**
     * Each call builds a new fade from fully transparent to opaque over 1.5 s with an accelerating
     * curve, so it starts slowly and speeds up.
     */
    final Animation getFadeIn(){
        Animation fadeIn = new AlphaAnimation(0.0f, 1f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1500);

        return fadeIn;
    }
}
