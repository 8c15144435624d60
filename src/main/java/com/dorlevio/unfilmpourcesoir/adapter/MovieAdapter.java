/*
 * Binds a list of Movie objects to RecyclerView rows in one of two layouts chosen at construction:
 * a swipeable full card with a backdrop and favorite, watch-later and library buttons, or a poster
 * card, sized two per row in the actors variant and able to show edit actions. swapData replaces
 * the list, addMovie appends to it, updateData merges in new ids and removeItem drops one row,
 * each notifying the RecyclerView. Each bind hides the overlays and shows them again once Picasso
 * finishes loading the image, whether it succeeds or fails. Button toggles go through
 * addToFavorite to FavoriteManager, while taps and edit actions go to listeners set by the caller.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.AddSeasonsToLibraryDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MyViewHolder> {

    /**
     * Tracks each SwipeRevealLayout's open or closed state by the id passed to bind, so a recycled
     * row gets back the state of the movie it now shows.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    private BaseActivity mBaseActivity;
    private List<Movie> mMovies;
    private Activity mActivity;
    private boolean mFullCard;
    private boolean mIsActors;
    private boolean mIsSeen;
    /**
     * Read once at construction; the view holder derives full-card heights from it.
     */
    private int mScreenWidth;

    private onMovieClickedListener onMovieClickedListener;
    private onActionListener onMovieActionListener;
    private boolean mIsEnableEditingMode;
    private FavoriteManager.FAVORITE_MASTER_TYPE mMasterType;

    /**
     * Set once the first full card has been opened as a swipe hint; setFtuShown lets the caller
     * preset or reset it.
     */
    private boolean isFtuShown;

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.mBaseActivity = baseActivity;
    }

    public MovieAdapter(Activity activity, boolean isFullCard) {
        this(activity, isFullCard, false);
    }

    public MovieAdapter(Activity activity, boolean isFullCard, boolean isActors) {
        this(activity, isFullCard, isActors, false);
    }

    /**
     * These flags stay fixed for the adapter's life: mFullCard picks the layout and the holder
     * sizing, mIsActors the two-column sizing and padding, and mIsSeen hides the seen action in
     * editing mode.
     */
    public MovieAdapter(Activity activity, boolean isFullCard, boolean isActors, boolean isSeen) {
        mMovies = new LinkedList<>();
        mActivity = activity;

        mScreenWidth = ViewHelper.getScreenWidth();

        // On stock les items que l'on doit afficher ou non
        this.mFullCard = isFullCard;
        this.mIsActors = isActors;
        this.mIsSeen = isSeen;
    }

    /**
     * Supprime tout les objets de la liste
     *
     * @param notify Notifier l'adapter
     */
    public void clearMovie(boolean notify) {
        // With notify false the caller must notify later, as swapData does through addMovie.
        mMovies = new LinkedList<>();

        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Supprime un objet de la liste via sa position et notifie l'adapter
     *
     * @param position Position de l'objet
     */
    public void removeItem(int position) {
        // The position must be a valid index; notifyItemRemoved redraws only the affected rows
        // instead of the whole list.
        mMovies.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Remplace le contenu de la liste
     *
     * @param newList Liste d'objets
     */
    public void swapData(List<Movie> newList) {
        // Clears without notifying, since addMovie sends one full refresh afterwards.
        clearMovie(false);
        addMovie(newList);
    }

    /**
     * Ajoute chaque objet dont l'id est absent de la liste courante
     *
     * @param newList Liste d'objets
     */
    public void updateData(List<Movie> newList) {
        // i is newObj's index in newList, and a movie whose TMDB id is absent is inserted at that
        // same index, e.g. current [B] and new [A, B, C] inserts A at 0 and C at 2, giving [A, B,
        // C]. Each insertion is notified separately.
        int i = 0;
        for (Movie newObj : newList) {

            boolean isFound = false;

            // On recherche dans la liste courante si l'id de l'objet existe
            for (Movie m : mMovies) {
                if (newObj.getTmdbId() == m.getTmdbId()) {
                    isFound = true;
                    break;
                }
            }

            // Si l'objet n'existe pas, on l'ajoute à la liste
            if (!isFound) {
                mMovies.add(i, newObj);
                notifyItemInserted(i);
            }

            i++;
        }
    }

    /**
     * Ajout d'objets à la liste
     *
     * @param movies Liste d'objets
     */
    public void addMovie(List<Movie> movies) {
        // Appends at the end and redraws every row.
        mMovies.addAll(movies);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The full card uses item_movie, otherwise the poster layout; MyViewHolder looks up ids to
        // match this same flag.
        if (mFullCard) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movie, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_movie_poster, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Movie currentMovie = mMovies.get(position);

        // Key for the swipe state, taken from the id that matches the movie's provider.
        String id = "";
        if (currentMovie.getProvider() == Movie.MOVIE_PROVIDER.TMDB) {
            id = String.valueOf(currentMovie.getTmdbId());
        } else if (currentMovie.getProvider() == Movie.MOVIE_PROVIDER.ALLOCINE) {
            id = String.valueOf(currentMovie.getAllocineId());
        }
        // Overlays start hidden on every bind, recycled rows included, until an image callback
        // shows them.
        setVisibility(View.GONE, holder, currentMovie);

        if (mFullCard) {

            // Restores this row's swipe state for its id before anything else is drawn.
            viewBinderHelper.bind(holder.revealLayout, id);

            // On charge l'image backdrop
            Picasso.get()
                    .load(mActivity.getString(R.string.tmdb_image_url) + "w500/" + currentMovie.getBackdropPath())
                    .placeholder(ConfigHelper.getPlaceholder())
                    .noFade()
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Shown on error as well, so a failed backdrop still reveals the
                            // buttons and the score.
                            setVisibility(View.VISIBLE, holder, currentMovie);
                        }

                        @Override
                        public void onError(Exception e) {
                            setVisibility(View.VISIBLE, holder, currentMovie);
                        }
                    });

            holder.image.setOnClickListener(view -> {
                if (onMovieClickedListener != null) {
                    // getAdapterPosition is read at click time, so it reflects inserts or removals
                    // made after this bind.
                    onMovieClickedListener.onMovieClicked(currentMovie, holder.getAdapterPosition(), holder.image);
                }
            });

            holder.favorite.setBaseActivity(mActivity);
            holder.watchLater.setBaseActivity(mActivity);
            holder.addLibrary.setBaseActivity(mActivity);

            // Each toggle adds the movie to, or removes it from, the list named by the master
            // type, according to the new checked state.
            holder.favorite.setOnCheckStateChangeListener((view, checked) -> addToFavorite(checked, currentMovie, FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE));

            holder.watchLater.setOnCheckStateChangeListener((view, checked) -> addToFavorite(checked, currentMovie, FavoriteManager.FAVORITE_MASTER_TYPE.WATCH_LATER));

            if (!currentMovie.isSeries()) {

                // setting du click listener et icon
                holder.addLibrary.setOnClickListener(v -> {

                    // A film toggles straight away: the new state is the opposite of whether it is
                    // already in the library, then the button is set to match.
                    boolean checked = !FavoriteManager.getInstance().exists(String.valueOf(currentMovie.getTmdbId()), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, currentMovie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);
                    addToFavorite(checked, currentMovie, FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY);

                    holder.addLibrary.setChecked(checked);
                });

            } else {

                // setting du click et listener dans la dialog fragment
                holder.addLibrary.setOnClickListener(view -> {
                    // A series opens a season picker instead; when it reports an update, the
                    // library button is re-read from FavoriteManager.
                    AddSeasonsToLibraryDialogFragment dialog = AddSeasonsToLibraryDialogFragment.newInstance(String.valueOf(currentMovie.getTmdbId()), false);
                    dialog.setListener(new AddSeasonsToLibraryDialogFragment.onRespondListener() {
                        @Override
                        public void onShowMovie() {

                        }

                        @Override
                        public void onMovieUpdated() {
                            boolean isChecked = FavoriteManager.getInstance().exists(String.valueOf(currentMovie.getTmdbId()), FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY, currentMovie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);
                            holder.addLibrary.setChecked(isChecked, false);
                        }
                    });
                    // Casts mActivity to BaseActivity, so this branch needs the adapter built with
                    // a BaseActivity.
                    dialog.show(((BaseActivity) mActivity).getSupportFragmentManager().beginTransaction(), "AddSeasonsToLibraryDialogFragment");
                });
            }
            holder.addLibrary.setForcePremium(true);
            holder.addLibrary.setAllowAuto(false);

            // On rajoute l'état des logos des buttons selon la ligne concérné
            FavoriteManager.getInstance().manageCheckedShineButton(currentMovie, holder.favorite, holder.watchLater, holder.addLibrary);

            // On ouvre le premier item pour montrer le swipe
            if (!isFtuShown && position == 0) {
                // Only the first full-card bind of position 0 opens the row, once per adapter
                // unless setFtuShown(false) resets the flag.
                isFtuShown = true;
                holder.revealLayout.open(true);
            }

        } else {

            // Poster cards load the smaller w185 poster rather than the w500 backdrop.
            Picasso.get()
                    .load(mActivity.getString(R.string.tmdb_image_url) + "w185/" + currentMovie.getPosterPath())
                    .placeholder(ConfigHelper.getPlaceholder())
                    .noFade()
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            setVisibility(View.VISIBLE, holder, currentMovie);
                        }

                        @Override
                        public void onError(Exception e) {
                            setVisibility(View.VISIBLE, holder, currentMovie);
                        }
                    });

            holder.rootLayout.setOnClickListener(v -> {
                if (onMovieClickedListener != null) {
                    onMovieClickedListener.onMovieClicked(currentMovie, holder.getAdapterPosition(), holder.image);
                }
            });

            // actionLayout is looked up only for poster cards and may be absent from the layout,
            // hence the null check.
            if (holder.actionLayout != null) {

                if (mIsEnableEditingMode) {
                    holder.actionLayout.setVisibility(View.VISIBLE);

                    // En favoris, en bibliothèque ou pour les films vus, on cache le bouton "Vu"
                    if (mMasterType == FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE || mMasterType == FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY || mIsSeen) {
                        // mMasterType comes from enableEditingMode and mIsSeen from the
                        // constructor.
                        holder.actionSeen.setVisibility(View.GONE);
                    } else {
                        holder.actionSeen.setOnClickListener(v -> {
                            if (onMovieActionListener != null) {
                                onMovieActionListener.onMovieSeen(currentMovie);
                            }
                        });
                    }

                    // Delete is only forwarded to the listener; the adapter does not remove the
                    // row itself.
                    holder.actionDelete.setOnClickListener(v -> {
                        if (onMovieActionListener != null) {
                            onMovieActionListener.onMovieDeleted(currentMovie);
                        }
                    });
                } else {
                    holder.actionLayout.setVisibility(View.GONE);
                }
            }
        }

        if (currentMovie.getStats() != null) {
            double rate = currentMovie.getStats().getUserRating();
            // Shows the rating with a comma as decimal separator, e.g. 7.4 shows as "7,4".
            holder.score.setText(String.valueOf(currentMovie.getStats().getUserRating()).replace(".", ","));

            // Scaled by ten and truncated by the cast, e.g. 7.45 gives 74.
            int progress = (int) (rate * 10.0);
            holder.progressBar.setProgress(progress);
        }

        // Rajout du titre
        holder.title.setText(currentMovie.getTitle());

        // Mise en place du padding pour afficher les deux postes
        if (mIsActors) {
            // Even positions get 10dp left and 5dp right, odd positions the reverse, so the two
            // columns have wider outer than inner margins.
            int paddingLeft = ViewHelper.dpToPixel(position % 2 == 0 ? 10 : 5);
            int paddingRight = ViewHelper.dpToPixel(position % 2 == 0 ? 5 : 10);

            holder.rootLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    /**
     * Adds with the poster, backdrop, title and release date, or removes by TMDB id; the type is
     * SERIE or MOVIE by isSeries.
     */
    private void addToFavorite(boolean checked, Movie currentMovie, FavoriteManager.FAVORITE_MASTER_TYPE masterType) {
        if (checked) {
            FavoriteManager.getInstance()
                    .add(currentMovie.getTmdbId(),
                            masterType,
                            currentMovie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE,
                            currentMovie.getPosterPath(),
                            currentMovie.getBackdropPath(),
                            currentMovie.getTitle(),
                            currentMovie.getReleaseDate());
        } else {
            FavoriteManager.getInstance()
                    .remove(currentMovie.getTmdbId(),
                            masterType,
                            currentMovie.isSeries() ? FavoriteManager.FAVORITE_TYPE.SERIE : FavoriteManager.FAVORITE_TYPE.MOVIE);
        }
    }

    /**
     * The gradient and swipe layout are null checked because poster layouts may lack them; score
     * and progress bar follow the given visibility only when stats exist, otherwise they stay
     * hidden.
     */
    private void setVisibility(int visibility, MyViewHolder holder, Movie currentMovie) {

        if (holder.gradient != null) {
            holder.gradient.setVisibility(visibility);
        }

        if (holder.layoutSwipe != null) {
            holder.layoutSwipe.setVisibility(visibility);
        }

        if (currentMovie.getStats() != null) {
            holder.score.setVisibility(visibility);
            holder.progressBar.setVisibility(visibility);
        } else {
            holder.score.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMovies.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View gradient;
        public TextView score;
        public TextView title;
        public ProgressBar progressBar;

        public View layoutSwipe;
        public SwipeRevealLayout revealLayout;

        public MyShineButton favorite;
        public MyShineButton watchLater;
        public MyShineButton addLibrary;

        public View actionLayout;
        public View actionDelete;
        public View actionSeen;

        public View rootLayout;


        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            gradient = view.findViewById(R.id.gradient);
            score = view.findViewById(R.id.score);
            title = view.findViewById(R.id.title);
            progressBar = view.findViewById(R.id.progressBar);

            // Reads mFullCard and mIsActors from the enclosing adapter, which the constructor sets
            // before any holder is created.
            if (mFullCard) {
                layoutSwipe = view.findViewById(R.id.layout_swipe);
                revealLayout = view.findViewById(R.id.reveal_layout);

                // 16:9 height at full screen width, with integer division first, e.g. 1080px gives
                // 1080 / 16 = 67, times 9 = 603.
                image.getLayoutParams().height = mScreenWidth / 16 * 9;
                revealLayout.getLayoutParams().height = mScreenWidth / 16 * 9;
                gradient.getLayoutParams().height = mScreenWidth / 16 * 9;

                favorite = view.findViewById(R.id.like);
                watchLater = view.findViewById(R.id.watch_later);
                addLibrary = view.findViewById(R.id.add_library);

            } else {

                if (!mIsActors) {
                    rootLayout = view.findViewById(R.id.root_layout);

                    int backgroundSize = mActivity.getResources().getDimensionPixelSize(R.dimen.poster_similar_height);
                    int cardSize = mActivity.getResources().getDimensionPixelSize(R.dimen.recyclerview_similar_height);

                    // 0.6678 serves as the poster width-to-height ratio here and below, e.g. a
                    // 300px dimension gives a width of 200px.
                    image.getLayoutParams().width = (int) (backgroundSize * 0.6678);
                    rootLayout.getLayoutParams().width = (int) (cardSize * 0.6678);
                    gradient.getLayoutParams().width = image.getLayoutParams().width;

                } else {
                    int left = ViewHelper.dpToPixel(15);

                    rootLayout = view.findViewById(R.id.root_layout);

                    // Half the screen minus the 15dp margin, e.g. a 1080px screen with a 45px
                    // margin gives a 495px wide, 741px high image; the root gets 540px width and
                    // 808px plus 20dp height.
                    int finalWidth = (ViewHelper.getScreenWidth() / 2) - left;
                    image.getLayoutParams().width = finalWidth;
                    image.getLayoutParams().height = (int) (finalWidth / 0.6678);

                    rootLayout.getLayoutParams().width = finalWidth + left;
                    rootLayout.getLayoutParams().height = (int) (rootLayout.getLayoutParams().width / 0.6678) + ViewHelper.dpToPixel(20);

                    gradient.getLayoutParams().width = finalWidth;
                    gradient.getLayoutParams().height = image.getLayoutParams().height;
                }

                // Only poster layouts look these up; full cards leave them null.
                actionLayout = view.findViewById(R.id.action_layout);
                actionDelete = view.findViewById(R.id.action_delete);
                actionSeen = view.findViewById(R.id.action_seen);
            }
        }
    }

    public void setOnMovieClickedListener(onMovieClickedListener onMovieClickedListener) {
        this.onMovieClickedListener = onMovieClickedListener;
    }


    public interface onMovieClickedListener {
        /**
         * Receives the movie, its position at click time and the image view that was tapped.
         */
        void onMovieClicked(Movie movie, int position, ImageView image);
    }


    /**
     * Active le mode edition
     */
    public void enableEditingMode(boolean enable, FavoriteManager.FAVORITE_MASTER_TYPE masterType) {
        // Stored for onBindViewHolder, which applies them only to poster cards that have an action
        // layout.
        this.mIsEnableEditingMode = enable;
        this.mMasterType = masterType;

        allItemsChanged();
    }


    /**
     * Notifie le changement de tous les items de l'adapter
     */
    public void allItemsChanged() {
        // Notifies row by row so every bound row rebinds with the new editing state; mMovies is
        // set in the constructor and only ever replaced by a new list.
        if (this.mMovies != null) {
            for (int i = 0; i < this.mMovies.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Define action listener for watched / removed button
     */
    public void setOnMovieActionListener(onActionListener listener) {
        this.onMovieActionListener = listener;
    }

    public interface onActionListener {
        void onMovieDeleted(Movie movie);

        void onMovieSeen(Movie movie);
    }

    public void setFtuShown(boolean isFtuShown) {
        // Setting true skips the swipe hint; setting false lets the next bind of position 0 open
        // again.
        this.isFtuShown = isFtuShown;
    }
}
