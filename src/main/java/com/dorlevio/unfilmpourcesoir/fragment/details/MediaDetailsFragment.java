/*
 * Shows the detail screen for the movie or TV series passed in the hosting activity's intent. It
 * loads full details from TMDB and builds a tabbed RecyclerView through InfosMasterAdapter, then
 * adds ratings and, for series, seasons and cast as each request returns. onActivityCreated starts
 * the banner load and loadData. The TMDB callback calls start, which waits for the tab layout's
 * first layout pass before setupAdapter wires the listeners and calls loadScore. Ratings come from
 * a Firestore cache keyed by TMDB id, falling back to WikiData for the IMDb and AlloCiné ids, and
 * each lookup writes its result back to Firestore. onDestroy nulls mViewHolder, and most async
 * callbacks check it before touching views.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.github.florent37.allocineapi.model.Statistics;
import com.github.florent37.allocineapi.model.Tvseries;
import com.github.florent37.allocineapi.service.AllocineApi;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ActorActivity;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.activity.MediaDetailActivity;
import com.dorlevio.unfilmpourcesoir.activity.YoutubeActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.BaseLoadingFragment;
import com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders.SeasonViewHolder;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.AddSeasonsToLibraryDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.BioDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SeasonSelectorDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.ConfigHelper;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.NumberHelper;
import com.dorlevio.unfilmpourcesoir.helper.TabsInfosHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.helper.WikiDataHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.manager.AllocineManager;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.FirebaseManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Image;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Person;
import com.dorlevio.unfilmpourcesoir.model.SeasonsFirebase;
import com.dorlevio.unfilmpourcesoir.model.Video;
import com.dorlevio.unfilmpourcesoir.retrofit.RetrofitManager;
import com.dorlevio.unfilmpourcesoir.retrofit.TMDBInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.WikiDataInterface;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBEpisode;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBImages;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBMovieResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBPersonResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBSeason;
import com.dorlevio.unfilmpourcesoir.retrofit.tmdb.response.TMDBTvResponse;
import com.dorlevio.unfilmpourcesoir.retrofit.wikidata.response.GetIdsResponse;
import com.dorlevio.unfilmpourcesoir.widget.CustomNestedScrollView;
import com.dorlevio.unfilmpourcesoir.widget.ImageOverlay;
import com.dorlevio.unfilmpourcesoir.widget.MyTabLayout;
import com.dorlevio.unfilmpourcesoir.widget.StickHeaderItemDecoration;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail fragment that also receives login callbacks and back presses from its activity. Its state
 * lives in mMovie, which the adapter reads when it binds rows, and in mLastPositions, which
 * records which adapter rows the selected tab occupies.
 */
public class MediaDetailsFragment extends BaseLoadingFragment implements onBackFragment, onLoggedFragment {

	/**
	 * Holds the views looked up in onCreateView. onDestroy sets it to null, and callbacks test it
	 * for null so they do not touch views of a destroyed fragment.
	 */
	protected MediaViewHolder mViewHolder;

	/**
	 * Starts as the Movie extra from the intent. For a movie, the TMDB response replaces it whole.
	 * For a series, the fields are copied onto this same instance. The adapter and the score and
	 * season code all read and write it.
	 */
	protected Movie mMovie;
	protected AddSeasonsToLibraryDialogFragment mAddSeasonLibraryDialog;
	/**
	 * Kept so onPause can dismiss the text dialog and drop the reference.
	 */
	BioDialogFragment mTextDialog;
	InfosMasterAdapter mAdapter;

	/**
	 * Season picker dialog, held so it can be dismissed either after a choice or in onPause.
	 */
	SeasonSelectorDialogFragment mSeasonDialog;

	/**
	 * External ids, read from the Firestore cache or from WikiData. loadFromAllocine and
	 * loadFromImdb read them.
	 */
	private String mAllocineId;
	private String mImdbId;

	/**
	 * Gates the full-screen image viewer. For a movie it becomes true once the details response
	 * arrives. For a series it becomes true once the images request ends, whether it succeeds or
	 * fails.
	 */
	boolean mIsLoaded;

	/**
	 * mLoadSeason is set when season loading starts. Once it is true, later loadSeasons calls
	 * return without doing anything, so only one sequential season load can run.
	 */
	private boolean mIsPoster, mLoadSeason;

	@SuppressWarnings("FieldCanBeLocal")
	private boolean mIsBannerLoaded;

	/**
	 * Seasons gathered for a series, either from the Firestore cache or one TMDB request at a
	 * time. loadSeasons clears it before refilling.
	 */
	private List<TMDBSeason> mSeasons;
	/**
	 * Season numbers still waiting to be requested. loadSeasonProcess pops one each step until the
	 * stack is empty.
	 */
	private Stack<Integer> mSeasonsToLoad;

	/**
	 * First and last adapter positions of the rows shown for the current tab. Resume and login
	 * refresh these rows, and updateTab replaces them with the values from
	 * TabsInfosHelper.getAdapterPosForTab.
	 */
	private int[] mLastPositions = new int[]{2, 2};

	/**
	 * Plain holder for the inflated views. It has no logic; the fragment fills it once in
	 * onCreateView.
	 */
	static class MediaViewHolder {

		AppBarLayout appbar;

		TextView title;
		CustomNestedScrollView scrollView;
		ImageView banner, back;
		Toolbar toolbar;

		RecyclerView recyclerView;

		View fragmentContainer;

		/**
		 * tabs is a second tab bar whose visibility onTabsSticked toggles between VISIBLE and
		 * INVISIBLE. updateTab reads its visibility to decide whether to scroll.
		 */
		View gradient, tabs;
		MyTabLayout tabLayout;

		TextView titleToolbar;

		LottieAnimationView loader;
	}

	/**
	 * Takes no arguments; the data comes from the activity's intent extras in onActivityCreated.
	 */
	public static MediaDetailsFragment newInstance() {
		return new MediaDetailsFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching to the container. The framework attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_movie_details_v2, container, false);

		setLayout(view);

		mViewHolder = new MediaViewHolder();

		mViewHolder.appbar = view.findViewById(R.id.app_bar);

		mViewHolder.banner = view.findViewById(R.id.banner);
		mViewHolder.back = view.findViewById(R.id.back);

		mViewHolder.gradient = view.findViewById(R.id.gradient);
		mViewHolder.titleToolbar = view.findViewById(R.id.title_toolbar);
		mViewHolder.fragmentContainer = view.findViewById(R.id.fragment_container);
		mViewHolder.recyclerView = view.findViewById(R.id.recyclerView);
		mViewHolder.toolbar = view.findViewById(R.id.toolbar);
		mViewHolder.tabs = view.findViewById(R.id.tabs);
		mViewHolder.tabLayout = view.findViewById(R.id.tab_layout);


		mViewHolder.loader = view.findViewById(R.id.loader);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Precondition: the activity's intent must carry extras with a Movie under
		// EXTRA_MOVIE_ITEM, because mMovie is dereferenced right away when the view is tracked.
		Bundle bundle = getActivity().getIntent().getExtras();

		mMovie = (Movie) bundle.getSerializable("EXTRA_MOVIE_ITEM");
		mIsPoster = bundle.getBoolean("EXTRA_IS_POSTER");
		mSeasons = new ArrayList<>();

		TrackManager.getInstance().sendItemViewed(String.valueOf(mMovie.getTmdbId()), mMovie.getTitle(), mMovie.isSeries() ? "SERIE" : "MOVIE");

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Sizes the banner and gradient to 16:9 of the screen width, using integer division first.
		// For example, a width of 1080 gives 1080/16 = 67, then 67*9 = 603 px.
		int height = (ViewHelper.getScreenWidth() / 16) * 9;

		mViewHolder.banner.getLayoutParams().height = height;
		mViewHolder.gradient.getLayoutParams().height = height;

		// Fades the toolbar in as the app bar collapses. maxScroll is the app bar height minus the
		// toolbar height, and verticalOffset runs from 0 down to -maxScroll. Example: maxScroll
		// 400 and offset -100 give (400-200)/400 = 0.5, so alpha is 255-128 = 127, about 0.5
		// opacity. At offset 0 the percentage is 1, so alpha is 0 and the toolbar is fully
		// transparent.
		mViewHolder.appbar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
			if (mViewHolder != null) {
				int toolbarHeight = mViewHolder.toolbar.getMeasuredHeight();
				float maxScroll = appBarLayout.getMeasuredHeight() - toolbarHeight;

				float percentage = (maxScroll + 2 * verticalOffset) / maxScroll;

				int alpha = 255 - Math.round(255 * percentage);

				mViewHolder.toolbar.setAlpha(alpha / (float) 255);
			}
		});

		// Until mIsLoaded is set, clicks on the banner are ignored, so the viewer is never opened
		// with a backdrop list that is still empty.
		mViewHolder.banner.setOnClickListener(view -> {
			if (mIsLoaded) {
				clickImage(mMovie.getBackdrops(), "w500", mMovie.getBackdropPath());
			}
		});

		mViewHolder.back.setOnClickListener(view -> getActivity().finish());

		// The "**" key path matches every layer of the Lottie loader, so the whole animation is
		// tinted with the accent color.
		mViewHolder.loader.addValueCallback(
				new KeyPath("**"),
				LottieProperty.COLOR_FILTER,
				frameInfo -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent)));


		// The banner image loads at the same time as the details, using the backdrop path already
		// present in the intent's Movie.
		loadPicasso();

		loadData();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismisses dialogs when the fragment pauses and clears the fields, so the next show
		// creates fresh instances.
		if (mTextDialog != null) {
			mTextDialog.dismiss();
			mTextDialog = null;
		}

		if (mSeasonDialog != null) {
			mSeasonDialog.dismiss();
			mSeasonDialog = null;
		}

	}

	/**
	 * Opens the full-screen viewer with the given image first, then every other image whose file
	 * path differs from it, all at the given resolution. Example: path "a" and images [a, b, c]
	 * give URLs for a, b, c, with the duplicate "a" skipped. With null or empty images, only the
	 * single URL is shown.
	 */
	final void clickImage(List<Image> images, String resolution, String path) {

		List<String> imageUrls = new ArrayList<>();

		imageUrls.add(getString(R.string.tmdb_image_url) + resolution + "/" + path);

		if (images != null && images.size() > 0) {
			for (Image i : images) {
				if (!i.getFilePath().equals(path)) {
					imageUrls.add(getString(R.string.tmdb_image_url) + resolution + "/" + i.getFilePath());
				}
			}
		}

		ImageOverlay imageOverlay = new ImageOverlay(getActivity());

		// The overlay shows a 1-based page counter: position 0 of 3 images displays "1/3".
		new ImageViewer.Builder<>(getActivity(), imageUrls)
				.setStartPosition(0)
				.setImageChangeListener(position -> imageOverlay.setPage(String.valueOf(position + 1) + "/" + String.valueOf(imageUrls.size()))).setOverlayView(imageOverlay)
				.show();
	}



	@Override
	public void onResume() {
		super.onResume();

		//Refresh the header and the items of the current tab
		if (mViewHolder != null && mAdapter != null) {
			mAdapter.notifyItemChanged(0);
			mAdapter.notifyItemRangeChanged(mLastPositions[0], mLastPositions[1] - 1);
		}
	}

	@Override
	protected void reTryLoading() {
		loadPicasso();
		loadData();
	}

	/**
	 * Shows the loader, then picks the movie or the TV endpoint from mMovie.isSeries().
	 */
	protected void loadData() {
		showLoading();
		if (!mMovie.isSeries()) {
			loadDetails();
		} else {
			loadDetailsSerie();
		}
	}

	/**
	 * Makes one TMDB request that appends videos, credits, recommendations and images, in the
	 * language chosen in the filters. On success, the converted response replaces mMovie and start
	 * builds the screen. mIsLoaded is set even after an HTTP error, which only enables banner
	 * clicks.
	 */
	private void loadDetails() {

		TMDBInterface api = RetrofitManager.getClient(TMDBInterface.class);

		String appendVideos = "videos,credits,recommendations,images";

		String language = FiltersManager.getInstance().getLanguage();

		api.getMovieDetails(mMovie.getTmdbId(), appendVideos, language).enqueue(new Callback<TMDBMovieResponse>() {
			@Override
			public void onResponse(Call<TMDBMovieResponse> call, Response<TMDBMovieResponse> response) {

				if (mViewHolder != null) {
					if (response.isSuccessful()) {
						mMovie = response.body().toMovie();
						start();
					} else {
						showError(getString(R.string.error_generic));
					}
					mIsLoaded = true;
				}
			}

			@Override
			public void onFailure(Call<TMDBMovieResponse> call, Throwable t) {
				if (mViewHolder != null) {
					Log.d("Error", String.valueOf(t.getMessage()));

					if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
						showError(getString(R.string.error_generic));
					} else {
						showError(getString(R.string.error_generic));
					}
				}
			}
		});
	}

	/**
	 * Unlike movies, the series response is copied field by field onto the existing mMovie, so
	 * fields this method does not set keep their intent values. Images, seasons and cast come from
	 * separate requests started after start().
	 */
	private void loadDetailsSerie() {

		TMDBInterface api = RetrofitManager.getClient(TMDBInterface.class);

		String appendVideos = "videos,credits,recommendations,images";

		String language = FiltersManager.getInstance().getLanguage();

		api.getTVDetails(mMovie.getTmdbId(), appendVideos, language).enqueue(new Callback<TMDBTvResponse>() {
			@Override
			public void onResponse(Call<TMDBTvResponse> call, Response<TMDBTvResponse> response) {

				if (mViewHolder != null && response.isSuccessful()) {

					TMDBTvResponse tvResponse = response.body();

					mMovie.setGenres(tvResponse.getGenres());
					mMovie.setStats(tvResponse.getStatistics());
					mMovie.setReleaseDate(tvResponse.getFirstAirDate());
					mMovie.setSeries(true);
					mMovie.setTitle(tvResponse.getName());
					mMovie.setDescription(tvResponse.getOverview());
					mMovie.setNumberOfSeasons(tvResponse.getNumberOfSeasons());
					mMovie.setNumberOfEpisodes(tvResponse.getNumberOfEpisodes());
					mMovie.setInProduction(tvResponse.isInProduction());

					// The (int) cast drops any fraction of the value NumberHelper returns for the
					// episode run times.
					mMovie.setAverageDuration((int) NumberHelper.calculateAverage(tvResponse.getEpisodeRunTime()));
					// Only the first creator is kept. It is null when the list is missing or
					// empty.
					mMovie.setCreatedBy(tvResponse.getCreatedBy() != null && tvResponse.getCreatedBy().size() > 0 ? tvResponse.getCreatedBy().get(0) : null);
					mMovie.setNextEpisodeToAir(tvResponse.getNextEpisodeToAir());

					// Recommendations are converted to Movie objects one by one. When there are
					// none, the field is left as it was.
					if (tvResponse.getRecommendations() != null && tvResponse.getRecommendations().getResponse() != null && tvResponse.getRecommendations().getResponse().size() > 0) {
						List<Movie> movies = new ArrayList<>();
						for (TMDBMovieResponse movieResponse : tvResponse.getRecommendations().getMovies()) {
							movies.add(movieResponse.toMovie());
						}
						mMovie.setRecommendations(movies);
					}

					if (tvResponse.getVideos() != null && tvResponse.getVideos().getResults() != null && tvResponse.getVideos().getResults().size() > 0) {
						mMovie.setVideos(tvResponse.getVideos().getResults());
					}
					// Order matters: start() builds the tabs and, after layout, the adapter. The
					// images and seasons requests then fill fields that later notifications
					// refresh.
					start();
					loadImagesSerie();
					startSeasonAndCastsLoading();
				} else if (mViewHolder != null) {
					showError(getString(R.string.error_generic));
				}
			}

			@Override
			public void onFailure(Call<TMDBTvResponse> call, Throwable t) {
				if (mViewHolder != null) {
					Log.d("Error", String.valueOf(t.getMessage()));

					if (!((BaseActivity) getActivity()).isNetworkAvailable()) {
						showError(getString(R.string.error_generic));
					} else {
						showError(getString(R.string.error_generic));
					}
				}
			}
		});
	}

	/**
	 * Shows the content and sets the title and tabs. setupAdapter is deferred to the first global
	 * layout, because the tab layout's screen position is only known after layout. The listener
	 * removes itself, so the adapter is built only once per start call.
	 */
	private void start() {

		showContent();

		mViewHolder.titleToolbar.setText(mMovie.getTitle());

		TabsInfosHelper.loadTabs(mViewHolder.tabLayout, mMovie);
		mViewHolder.tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mViewHolder != null) {
					// removeOnGlobalLayoutListener exists only from Jelly Bean onward. Older
					// releases use the deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mViewHolder.tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mViewHolder.tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					int[] location = new int[2];
					mViewHolder.tabLayout.getLocationOnScreen(location);

					setupAdapter(location[1]);
				}
			}
		});

	}

	/**
	 * Fetches backdrops and posters for the series gallery. mIsLoaded is set in both callbacks, so
	 * a failure still enables the viewer; it then shows only the main image.
	 */
	private void loadImagesSerie() {
		TMDBInterface api = RetrofitManager.getClient(TMDBInterface.class);

		api.getTVImages(mMovie.getTmdbId(), "").enqueue(new Callback<TMDBImages>() {
			@Override
			public void onResponse(Call<TMDBImages> call, Response<TMDBImages> response) {
				if (mViewHolder != null && response.isSuccessful()) {
					mMovie.setBackdrops(response.body().getBackdrops());
					mMovie.setPosters(response.body().getPosters());
				}
				mIsLoaded = true;
			}

			@Override
			public void onFailure(Call<TMDBImages> call, Throwable t) {
				mIsLoaded = true;
			}
		});
	}

	/**
	 * Builds the list: linear layout manager, adapter, and a sticky-header decoration driven by
	 * the adapter. It then wires the adapter and tab-layout listeners and finally starts loading
	 * scores, so mAdapter exists before any score callback calls notifyScore.
	 */
	private void setupAdapter(int y) {

		mViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		mAdapter = new InfosMasterAdapter(mMovie, (BaseActivity) getActivity());
		// y is the tab layout's top on screen, taken from getLocationOnScreen in start().
		mAdapter.setMaxY(y);
		mViewHolder.recyclerView.setAdapter(mAdapter);

		mViewHolder.recyclerView.addItemDecoration(new StickHeaderItemDecoration(mAdapter));
		final RecyclerView.ItemAnimator animator = mViewHolder.recyclerView.getItemAnimator();
		// Turning off change animations makes the frequent notifyItemRangeChanged calls rebind
		// rows in place, with no change animation.
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}

		// Keeps the in-list tabs and the real tab layout in step. Sticking toggles the overlay bar
		// only when its visibility actually changes. A tab picked in the list selects the same tab
		// above. Horizontal tab scrolling is mirrored.
		mAdapter.setTabsListener(new InfosMasterAdapter.onTabListener() {
			@Override
			public void onTabsSticked(boolean isSticked) {
				if (mViewHolder != null) {
					if (isSticked && mViewHolder.tabs.getVisibility() == View.INVISIBLE) {
						mViewHolder.tabs.setVisibility(View.VISIBLE);
					} else if (!isSticked && mViewHolder.tabs.getVisibility() == View.VISIBLE) {
						mViewHolder.tabs.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onTabsSelected(int position) {
				if (mViewHolder != null) {
					TabLayout.Tab tab = mViewHolder.tabLayout.getTabAt(position);
					if (tab != null) {
						tab.select();

						updateTab(tab.getText().toString(), true);
					}
				}

			}

			@Override
			public void onTabsScrolled(final int position) {
				if (mViewHolder != null) {
					// Posted to the UI thread so the scroll is applied on the main thread.
					getActivity().runOnUiThread(() -> mViewHolder.tabLayout.scrollTo(position, 0));
				}
			}
		});

		mAdapter.setOnItemClicked(new InfosMasterAdapter.onItemClicked() {
			@Override
			public void onVideoClicked(Video video) {


				TrackManager.getInstance(). sendViewVideo(String.valueOf(mMovie.getTmdbId()), mMovie.isSeries() ? "SERIE" : "MOVIE", video.getName());

				YoutubeActivity.startActivity(getActivity(), video);
			}

			@Override
			public void onActorClicked(Cast cast) {
				ActorActivity.startActivity(getActivity(), cast, true);
			}

			// Adding needs the person's birthday, so a person request runs first and the favorite
			// is stored only on success. Removal is immediate and makes no request.
			@Override
			public void onActorAddedToFavorites(boolean isFavorite, final Cast actor) {
				if (isFavorite) {

					TMDBInterface api = RetrofitManager.getClient(TMDBInterface.class);

					String language = FiltersManager.getInstance().getLanguage();

					api.getPerson(actor.getId(), language).enqueue(new Callback<TMDBPersonResponse>() {
						@Override
						public void onResponse(Call<TMDBPersonResponse> call, Response<TMDBPersonResponse> response) {

							if (mViewHolder != null) {
								if (response.isSuccessful()) {

									Person person = response.body().toPerson();

									FavoriteManager.getInstance().add(actor.getId(),
											FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE,
											FavoriteManager.FAVORITE_TYPE.ACTOR,
											actor.getProfilePath(), "",
											actor.getName(),
											person.getBirthday());

								} else {
									// An HTTP error goes through the same failure path with a null
									// throwable, which onFailure does not read.
									onFailure(call, null);
								}

							}
						}

						@Override
						public void onFailure(Call<TMDBPersonResponse> call, Throwable t) {
							// Without the person the actor is not added: the user is told, and the rows of
							// the tab are bound again so the heart shows the stored state.
							if (mViewHolder != null) {
								Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_LONG).show();
								mAdapter.notifyItemRangeChanged(mLastPositions[0], mLastPositions[1] - 1);
							}
						}
					});

				} else {
					FavoriteManager.getInstance().remove(actor.getId(), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE, FavoriteManager.FAVORITE_TYPE.ACTOR);
				}

			}

			@Override
			public void onMovieClicked(Movie movie) {
				MediaDetailActivity.startActivity(getActivity(), movie, true);
			}

			@Override
			public void onPosterClicked() {
				if (mIsLoaded) {
					clickImage(mMovie.getPosters(), "w300", mMovie.getPosterPath());
				}
			}

			@Override
			public void onImageClicked(String path, String resolution) {
				clickImage(null, resolution, path);
			}

			@Override
			public void onTextClicked(String text) {
				mTextDialog = BioDialogFragment.newInstance(text);
				mTextDialog.show(getChildFragmentManager().beginTransaction(), "BioDialogFragment");
			}

			// When the Seasons tab is selected, this rebinds only adapter position 2.
			@Override
			public void onEpisodeSeen() {
				TabLayout.Tab tab = mViewHolder.tabLayout.getTabAt(mViewHolder.tabLayout.getSelectedTabPosition());

				if (tab != null) {
					if (tab.getText().toString().equals(getString(R.string.infos_tab_seasons))) {
						mAdapter.notifyItemChanged(2);
					}
				}
			}

			// Labels are "<season> N" for each loaded season, and the dialog starts on the current
			// season. A choice stores the new current season on mMovie and, if the Seasons tab is
			// selected, refreshes its rows without resetting the adapter.
			@Override
			public void onSeasonClicked() {

				ArrayList<String> items = new ArrayList<>();

				for (TMDBSeason s : mMovie.getSeasons()) {
					items.add(Application.getInstance().getContext().getString(R.string.season) + " " + String.valueOf(s.getSeasonNumber()));
				}

				mSeasonDialog = SeasonSelectorDialogFragment.newInstance(items, SeasonViewHolder.getCurrentSeasonNumber(mMovie));

				mSeasonDialog.setListener(position -> {
					SeasonViewHolder.setCurrentSeasonNumber(position, mMovie);
					mSeasonDialog.dismiss();
					mSeasonDialog = null;
					notifyAdapterIfCurrentTab(getString(R.string.infos_tab_seasons), false);
				});
				mSeasonDialog.show(getChildFragmentManager().beginTransaction(), "BioDialogFragment");

			}

			@Override
			public void onSeasonSeen() {
				notifyAdapterIfCurrentTab(getString(R.string.infos_tab_seasons), false);
			}

		});

		// A selection in the top tab layout tells the adapter which tab is active, then recomputes
		// the row range for that tab.
		mViewHolder.tabLayout.setOnTabSelectedListener(position -> {

			TabLayout.Tab tab = mViewHolder.tabLayout.getTabAt(position);

			if (tab != null) {
				mAdapter.setTabSelected(position, tab.getText().toString(), true);
				updateTab(tab.getText().toString(), true);
			}
		});

		// Passes the top bar's horizontal scroll to the adapter so the tab row inside the list
		// scrolls with it.
		mViewHolder.tabLayout.setOnScrollChangedListener((scrollX, scrollY, oldScrollX, oldScrollY) ->
				mAdapter.setTabsScrollX(scrollX, true)
		);

//         Check score of the film or from wiki data
		loadScore();
	}

	/**
	 * Tells the adapter how the visible rows change when switching to tab. force first resets the
	 * adapter. Then the new [first, last] range is compared with mLastPositions to notify changes,
	 * removals or insertions. The scroll state is saved before and restored after, so the
	 * notifications do not move the list. When the overlay tabs are visible and rows changed, the
	 * list scrolls to position 1.
	 */
	final void updateTab(String tab, boolean force) {

		if (mViewHolder != null && mAdapter != null) {

			if (force) {
				mAdapter.reset();
			}

			// The range depends on the current season number because the size of the Seasons tab
			// depends on the season chosen.
			int[] positionsInList = TabsInfosHelper.getAdapterPosForTab(mMovie, tab, SeasonViewHolder.getCurrentSeasonNumber(mMovie));
			boolean mustScroll = false;

			//We save the scroll because several actions has been made
			Parcelable recyclerViewState = mViewHolder.recyclerView.getLayoutManager().onSaveInstanceState();

			// The new tab needs fewer rows than the previous one, so rows after its end are
			// reported as removed. Otherwise the previous rows are reported as changed and the
			// extra ones as inserted.
			if (positionsInList[1] + 1 <= mLastPositions[1]) {
				// Example: previous {2, 5}, new {2, 3}. Since 4 <= 5, this marks a count of 3 as
				// changed from position 2, then removes 2 rows starting at position 4.
				mAdapter.notifyItemRangeChanged(positionsInList[0], positionsInList[1]);
				mAdapter.notifyItemRangeRemoved(positionsInList[1] + 1, mLastPositions[1] - positionsInList[1]);
				mustScroll = true;
			} else if (mLastPositions[1] <= positionsInList[1]) {
				// Example: previous {2, 5}, new {2, 8}. This marks a count of 4 as changed from
				// position 2, then inserts 3 rows starting at position 6.
				mAdapter.notifyItemRangeChanged(positionsInList[0], mLastPositions[1] - 1);
				mAdapter.notifyItemRangeInserted(mLastPositions[1] + 1, positionsInList[1] - mLastPositions[1]);
				mustScroll = true;
			}

			// Saved for onResume, loginIsDone and the favorite-failure refresh, which all rebind
			// this range.
			mLastPositions = positionsInList;

			mViewHolder.recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

			if (mViewHolder.tabs.getVisibility() == View.VISIBLE && mustScroll) {
				getActivity().runOnUiThread(() -> {
					if (mViewHolder != null) {
						mViewHolder.recyclerView.scrollToPosition(1);
					}
				});
			}
		}
	}

	/**
	 * Loads the w500 backdrop into the banner with no fade. Success only sets a flag. On error the
	 * banner is left as it was.
	 */
	protected void loadPicasso() {
		Picasso.get().load(getString(R.string.tmdb_image_url) + "w500/" + mMovie.getBackdropPath()).noFade().into(mViewHolder.banner, new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				mIsBannerLoaded = true;
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	@Override
	public void loginIsDone() {
		if (mLastPositions != null && mLastPositions.length > 1 && mAdapter != null) {
			mAdapter.notifyItemRangeChanged(0, mLastPositions[1] + 1);
		}
	}

	@Override
	public void logoutIsDone() {

	}

	@Override
	public void updateAccount() {

	}

	/**
	 * Returning false leaves back handling to the activity.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Detaches the activity from the adapter and drops the views. Pending callbacks then see a
	 * null mViewHolder and skip their UI work.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAdapter != null) {
			mAdapter.setBaseActivity(null);
		}

		mViewHolder = null;
	}

	/*
	 *
     *
     *
     * Get score of the film
     *
     *
     *
	 */

	protected void loadScore() {

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		String table = mMovie.isSeries() ? "serie_id" : "movie_id";

		db.collection(table).document(String.valueOf(mMovie.getTmdbId())).get().addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				DocumentSnapshot document = task.getResult();
				if (document.exists()) {
					mAllocineId = DocumentFSHelper.getStringField(document.getData(), "allocineId");
					mImdbId = DocumentFSHelper.getStringField(document.getData(), "imdbId");
					double imdbScore = DocumentFSHelper.getDoubleField(document.getData(), "imdbScore");
					int imdbRatingCount = DocumentFSHelper.getIntField(document.getData(), "imdbRatingCount");
					double allocineScore = DocumentFSHelper.getDoubleField(document.getData(), "allocineScore");
					int allocineRatingCount = DocumentFSHelper.getIntField(document.getData(), "allocineRatingCount");
					long timeStamp = DocumentFSHelper.getLongField(document.getData(), "timeStamp");
					long currentTime = System.currentTimeMillis() / 1000;

					// Both values are in seconds. For example, a current time of 10000 and a
					// stored 2000 give a diff of 8000, which is compared with the refresh limit.
					long diff = (currentTime - timeStamp);

					// timeStamp is in seconds, as loadFromImdb writes it, so SCORE_REFRESH_TIME (7200 s) means
					// cached scores older than two hours are fetched again.
					if (diff > ConfigHelper.SCORE_REFRESH_TIME) {
						//Time out
						loadFromImdb();
					} else {
						setScoreImdb(imdbScore, imdbRatingCount);
					}

					// AlloCiné is used only when the device language is French. Its freshness is
					// judged by the same timeStamp, which only loadFromImdb writes. A cached
					// AlloCiné score is shown only when both the score and the count are nonzero;
					// otherwise it is marked unavailable.
					if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
						if (diff > ConfigHelper.SCORE_REFRESH_TIME) {
							//Time out
							loadFromAllocine();
						} else {
							if (allocineScore != 0 && allocineRatingCount != 0) {
								Statistics stats = new Statistics();
								stats.setUserRating(allocineScore);
								stats.setUserRatingCount(allocineRatingCount);
								setAllocineStatsToMovie(stats);
								setScoreAllocine(stats);
							} else {
								setScoreAllocine(null);
							}
						}
					}
				} else {
					loadFromWikiData();
				}
			} else {
				loadFromWikiData();
			}

		});
	}

    /*
                *
                *
                *
                *
                * WIKI DATA FOR IDs
                *
                *
                *
                *
                 */

	protected void loadFromWikiData() {

		List<String> ids = new ArrayList<>();
		ids.add(String.valueOf(mMovie.getTmdbId()));

		WikiDataInterface api = RetrofitManager.getClient(WikiDataInterface.class);

		Call<GetIdsResponse> call;

		if (!mMovie.isSeries()) {
			call = api.request("json", WikiDataHelper.getTMDBRequest(ids));
		} else {
			call = api.request("json", WikiDataHelper.getTMDBSerieRequest(ids));
		}

		call.enqueue(new Callback<GetIdsResponse>() {
			@Override
			public void onResponse(Call<GetIdsResponse> call, Response<GetIdsResponse> response) {
				if (mViewHolder != null) {
					//If there is not at least one result;
					if (!response.isSuccessful() || response.body().getResults() == null || response.body().getResults().getBindings() == null || response.body().getResults().getBindings().size() <= 0) {
						if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
							setScoreAllocine(null);
						}

						setScoreImdb(null, 0);
						return;
					}

					// Only the first binding is used when WikiData returns several.
					mAllocineId = response.body().getResults().getBindings().get(0).getAllocineId().getValue();
					mImdbId = response.body().getResults().getBindings().get(0).getImdbId().getValue();

					loadFromImdb();

					//We get the score of AlloCiné ONLY for french devices
					if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
						loadFromAllocine();
					}

					//Save the ids of the film
					Map<String, Object> data = new HashMap<>();
					data.put("tmdbId", String.valueOf(mMovie.getTmdbId()));
					data.put("allocineId", mAllocineId);
					data.put("imdbId", mImdbId);

					String table = !mMovie.isSeries() ? "movie_id" : "serie_id";

					FirebaseFirestore db = FirebaseFirestore.getInstance();
					// set() without merge options replaces the whole document with these three id
					// fields.
					db.collection(table).document(String.valueOf(mMovie.getTmdbId())).set(data);
				}
			}

			@Override
			public void onFailure(Call<GetIdsResponse> call, Throwable t) {
				// This path has no mViewHolder check of its own; setScoreAllocine and setScoreImdb
				// each check it.
				Log.d("Error", String.valueOf(t.getMessage()));

				if (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR) {
					setScoreAllocine(null);
				}

				setScoreImdb(null, 0);
			}
		});
	}

    /*
                                         *
                                         *
                                         *
                                         *
                                         * ALLOCINÉ (for francophones)
                                         *
                                         *
                                         *
                                         *
                                          */

	protected void loadFromAllocine() {

		if (mAllocineId != null) {
			// Let's handle RuntimeException from AlloCineAPI
			try {
				AllocineApi allocineApi = AllocineManager.getInstance().getAllocineApi();
				if (!mMovie.isSeries()) {

					allocineApi.movie(mAllocineId, AllocineApi.Profile.MEDIUM)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(movie -> {
								if (mViewHolder != null) {
									saveAllocineStats(movie.getStatistics());
									setScoreAllocine(movie.getStatistics());
								}
							}, error -> {
								Log.e("tag", error.getLocalizedMessage(), error);
								setScoreAllocine(null);
							});

				} else {

					allocineApi.tvserie(mAllocineId, AllocineApi.Profile.MEDIUM)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe((Tvseries tvserie) -> {
								if (mViewHolder != null) {
									setScoreAllocine(tvserie.getStatistics());
									saveAllocineStats(tvserie.getStatistics());
								}
							}, error -> {
								Log.e("tag", error.getLocalizedMessage(), error);
								setScoreAllocine(null);
							});
				}
			} catch (RuntimeException e) {
				setScoreAllocine(null);
			}
		} else {
			setScoreAllocine(null);
		}
	}

	/**
	 * Copies the stats onto mMovie and merges the score and combined count into the cache
	 * document. The count adds ratings and reviews, with null counting as 0: 120 ratings and 30
	 * reviews store 150.
	 */
	private void saveAllocineStats(Statistics stats) {

		if (stats != null) {

			setAllocineStatsToMovie(stats);

			int ratingCount = (stats.getUserRatingCount() == null ? 0 : stats.getUserRatingCount()) + (stats.getUserReviewCount() == null ? 0 : stats.getUserReviewCount());

			Map<String, Object> data = new HashMap<>();
			data.put("allocineScore", stats.getUserRating());
			data.put("allocineRatingCount", ratingCount);

			FirebaseFirestore db = FirebaseFirestore.getInstance();

			String table = !mMovie.isSeries() ? "movie_id" : "serie_id";

			db.collection(table).document(String.valueOf(mMovie.getTmdbId())).set(data, SetOptions.merge());

		}
	}

	/**
	 * Uses the same count rule as saveAllocineStats. A null rating becomes 0.
	 */
	private void setAllocineStatsToMovie(Statistics stats) {

		if (stats != null && mMovie != null) {

			int ratingCount = (stats.getUserRatingCount() == null ? 0 : stats.getUserRatingCount()) + (stats.getUserReviewCount() == null ? 0 : stats.getUserReviewCount());

			mMovie.setAllocineRatingCount(ratingCount);
			mMovie.setAllocineRating(stats.getUserRating() == null ? 0 : stats.getUserRating());
		}
	}

    /*
                                             *
                                             *
                                             *
                                             *
                                             * IMDB
                                             *
                                             *
                                             *
                                             *
                                              */

	private void loadFromImdb() {

		FirebaseManager.getInstance().getImdbScore(mImdbId)
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {

						if (task.getResult().containsKey("score") && task.getResult().containsKey("ratingCount")) {

							Double imdbScore = DocumentFSHelper.getDoubleField(task.getResult(), "score");
							int imdbRatingCount = DocumentFSHelper.getIntField(task.getResult(), "ratingCount");

							Map<String, Object> data = new HashMap<>();
							data.put("imdbScore", imdbScore);
							data.put("imdbRatingCount", imdbRatingCount);
							data.put("timeStamp", System.currentTimeMillis() / 1000);

							FirebaseFirestore db = FirebaseFirestore.getInstance();

							String table = !mMovie.isSeries() ? "movie_id" : "serie_id";

							db.collection(table).document(String.valueOf(mMovie.getTmdbId())).set(data, SetOptions.merge());

							setScoreImdb(imdbScore, imdbRatingCount);


						} else {
							setScoreImdb(null, 0);
						}

					} else {
						setScoreImdb(null, 0);
					}
				});
	}

	/**
	 * -1 in both the rating and the count marks AlloCiné as unavailable for the adapter. When
	 * stats has data, the values already stored on mMovie are left unchanged and only the score
	 * rows are refreshed.
	 */
	protected void setScoreAllocine(Statistics stats) {

		if (mViewHolder != null) {
			if (stats == null || (stats.getUserRating() == null && stats.getUserRatingCount() == null)) {
				mMovie.setAllocineRating(-1);
				mMovie.setAllocineRatingCount(-1);
			}

			notifyScore(getString(R.string.infos_tab_info_score));
		}
	}

	/**
	 * A null score stores -1 in both fields to mark IMDb as unavailable. Otherwise the score and
	 * the count are stored as given.
	 */
	protected void setScoreImdb(Double imdbScore, final int imdbRatingCount) {

		if (mViewHolder != null) {

			if (imdbScore == null) {
				mMovie.setImdbRating(-1);
				mMovie.setImdbRatingCount(-1);
			} else {
				mMovie.setImdbRating(imdbScore);
				mMovie.setImdbRatingCount(imdbRatingCount);
			}

			notifyScore(getString(R.string.infos_tab_info_score));
		}
	}

	/**
	 * Rebinds the score rows only when the tab titled tabTitle is selected. Precondition:
	 * mViewHolder and mAdapter are non-null, which the callers ensure. With a range of {2, 5},
	 * this rebinds a count of 4 starting at position 2.
	 */
	public void notifyScore(String tabTitle) {

		TabLayout.Tab tab = mViewHolder.tabLayout.getTabAt(mViewHolder.tabLayout.getSelectedTabPosition());

		if (tab != null) {

			String selected = tab.getText().toString();

			if (selected.equals(tabTitle)) {

				int[] positionsInList = TabsInfosHelper.getAdapterPosForTab(mMovie, tabTitle, SeasonViewHolder.getCurrentSeasonNumber(mMovie));

				mAdapter.notifyItemRangeChanged(positionsInList[0], positionsInList[1] - 1);
			}
		}
	}

	/*
	 *
	 *
	 *
	 *
	 * SEASONS (for TV SERIES)
	 *
	 *
	 *
	 *
	 */

	final void notifyAdapterIfCurrentTab(String tab, boolean force) {

		TabLayout.Tab tabSelected = mViewHolder.tabLayout.getTabAt(mViewHolder.tabLayout.getSelectedTabPosition());

		if (tabSelected != null && tabSelected.getText().toString().equals(tab)) {
			updateTab(tabSelected.getText().toString(), force);
		}
	}

	/**
	 * Reads the cached seasons from series_seasons, or from series_seasons_fr on French devices. A
	 * missing document, a failed read or a detached fragment leads to loadSeasons, which does
	 * nothing while the fragment is not added. Cached data that is fresh enough fills the seasons
	 * and cast and rebuilds both affected tabs with a reset.
	 */
	protected void startSeasonAndCastsLoading() {

		FirebaseFirestore db = FirebaseFirestore.getInstance();

		String table = "series_seasons" + (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? "_fr" : "");

		db.collection(table).document(String.valueOf(mMovie.getTmdbId())).get().addOnCompleteListener(task -> {
			if (task.isSuccessful() && isAdded()) {

				DocumentSnapshot result = task.getResult();

				if (!result.exists()) {
					loadSeasons();
				} else {
					SeasonsFirebase seasonsFB = result.toObject(SeasonsFirebase.class);
					mSeasons = seasonsFB.getSeasons();

					long currentTime = System.currentTimeMillis() / 1000;

					long diff = (currentTime - seasonsFB.getTimeStamp());

					// SEASONS_REFRESH_TIME is 604800 s. Cached seasons older than a week are fetched
					// again from TMDB.
					if (diff > ConfigHelper.SEASONS_REFRESH_TIME) {
						loadSeasons();
					} else {
						fillSeasonCastMovie();
						notifyAdapterIfCurrentTab(getString(R.string.infos_tab_seasons), true);
						notifyAdapterIfCurrentTab(getString(R.string.infos_tab_actors), true);
					}
				}
			} else {
				loadSeasons();
			}
		});


	}

	/**
	 * Merges the cast of every season, keeping the first entry for each credit id in season order.
	 * For example, seasons with credits [x, y] and [y, z] give cast x, y, z. The list and the
	 * seasons are then stored on mMovie.
	 */
	private void fillSeasonCastMovie() {

		List<String> credits = new ArrayList<>();
		List<Cast> casts = new ArrayList<>();

		for (TMDBSeason s : mSeasons) {
			if (s.getCredits() != null && s.getCredits().getCast() != null) {
				for (Cast cast : s.getCredits().getCast()) {
					if (!credits.contains(cast.getCreditId())) {
						casts.add(cast);
						credits.add(cast.getCreditId());
					}
				}
			}
		}

		mMovie.setCasts(casts);
		mMovie.setSeasons(mSeasons);
	}

	/**
	 * Pushes numbers from N down to 1, so popping asks for season 1 first. For N = 3, it pushes 3,
	 * 2, 1 and pops 1, 2, 3. With zero seasons the stack stays empty, and loadSeasonProcess goes
	 * straight to the empty-result branch.
	 */
	private void loadSeasons() {

		if (mViewHolder != null && isAdded() && !mLoadSeason) {

			mSeasons.clear();

			mLoadSeason = true;

			mSeasonsToLoad = new Stack<>();

			for (int i = mMovie.getNumberOfSeasons(); i > 0; i--) {
				mSeasonsToLoad.push(i);
			}

			loadSeasonProcess();
		}
	}

	/**
	 * One step of the sequential loop: each loadSeason callback calls this again. When the stack
	 * is empty, any seasons collected are cached with a timestamp in seconds and applied.
	 * Otherwise mMovie gets empty seasons and cast. Both tabs are rebuilt in either case.
	 */
	private void loadSeasonProcess() {
		if (mViewHolder != null) {
			if (!mSeasonsToLoad.empty()) {
				loadSeason(mSeasonsToLoad.pop());
			} else {
				if (mSeasons != null && mSeasons.size() > 0) {
					Long timeStamp = System.currentTimeMillis() / 1000;

					SeasonsFirebase seasonsFirebase = new SeasonsFirebase(mSeasons, timeStamp);
					String table = "series_seasons" + (LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? "_fr" : "");

					FirebaseFirestore db = FirebaseFirestore.getInstance();

					db.collection(table)
							.document(String.valueOf(mMovie.getTmdbId()))
							.set(seasonsFirebase, SetOptions.merge())
							.addOnCompleteListener(task -> {

							}).addOnFailureListener(e -> {

					});

					fillSeasonCastMovie();
					notifyAdapterIfCurrentTab(getString(R.string.infos_tab_seasons), true);
					notifyAdapterIfCurrentTab(getString(R.string.infos_tab_actors), true);

				} else {
					mMovie.setCasts(new ArrayList<>());
					mMovie.setSeasons(new ArrayList<>());
					notifyAdapterIfCurrentTab(getString(R.string.infos_tab_seasons), true);
					notifyAdapterIfCurrentTab(getString(R.string.infos_tab_actors), true);
				}
			}
		}
	}

	/**
	 * Serializes object with Java object serialization. It must be Serializable, or writeObject
	 * throws. try-with-resources closes both streams.
	 */
	private byte[] convertToBytes(Object object) throws IOException {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos)) {
			out.writeObject(object);
			return bos.toByteArray();
		}
	}

	/**
	 * Requests one season with its credits. On success it stamps the series title and id, then
	 * removes the crew and guest stars, so the season kept and later cached carries only the cast.
	 * A failed or empty response adds nothing, and the loop moves on to the next season.
	 */
	private void loadSeason(final int seasonNumber) {

		TMDBInterface api = RetrofitManager.getClient(TMDBInterface.class);

		String language = FiltersManager.getInstance().getLanguage();

		api.getTVSeason(mMovie.getTmdbId(), seasonNumber, language, "credits").enqueue(new Callback<TMDBSeason>() {
			@Override
			public void onResponse(Call<TMDBSeason> call, Response<TMDBSeason> response) {

				if (mViewHolder != null) {

					if (response.isSuccessful() && response.body() != null) {

						response.body().setSerieTitle(mMovie.getTitle());
						response.body().setSerieId(mMovie.getTmdbId());

						//Remove crew and guest stars before keeping the season

						if (response.body().getEpisodes() != null) {
							for (TMDBEpisode episode : response.body().getEpisodes()) {
								episode.setCrew(null);
								episode.setGuestStars(null);
							}
						}

						if (response.body().getCredits() != null) {
							response.body().getCredits().setCrew(null);
						}

						// Requests are sequential and start with season 1, so mSeasons holds the
						// loaded seasons in season order.
						mSeasons.add(response.body());

					}

					loadSeasonProcess();
				}
			}

			@Override
			public void onFailure(Call<TMDBSeason> call, Throwable t) {
				loadSeasonProcess();
			}
		});
	}

	/**
	 * Along with the base content state, this reveals the list.
	 */
	@Override
	protected void showContent() {
		super.showContent();
		if (mViewHolder != null) {
			mViewHolder.recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Along with the base error state, this hides the list.
	 */
	@Override
	protected void showError(String text) {
		super.showError(text);

		if (mViewHolder != null) {
			mViewHolder.recyclerView.setVisibility(View.GONE);
		}
	}
}
