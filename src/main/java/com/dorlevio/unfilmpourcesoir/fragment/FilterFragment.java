/*
 * Builds a bottom-sheet filter dialog with two swipeable pages: one sets the release year (a
 * single year or a range) and the sort order, and the other picks a genre. Both pages read
 * FiltersManager when they are inflated, so the controls open on the stored choices. A tap on a
 * sort button writes to FiltersManager at once. The year and genre are only kept in fields until
 * the filter button stores them and calls the listener. setupDialog must hand every view to the
 * base class before calling super.setupDialog.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.GenreAdapter;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.model.Genre;
import com.dorlevio.unfilmpourcesoir.widget.CrystalRangeSeekbarCustom;

import java.util.GregorianCalendar;
import java.util.List;

public class FilterFragment extends AAH_FabulousFragment {

    private static final String ARG_IS_MOVIE = "ARG_IS_MOVIE";

    /**
     * Release years as strings, with both equal in single-year mode. They are seeded when page 0
     * is inflated, kept current by the seek bar and radio listeners, and read only by the filter
     * button.
     */
    private String mMinValue;
    private String mMaxValue;

    /**
     * Set through setApplyFilterListener. While it is null, the filter button closes the sheet
     * without storing the years or the genre.
     */
    private onApplyFilterListener mListener;
    private ViewHolder mViewHolder;
    /*package*/ SectionsPagerAdapter mAdapter;

    /**
     * Passed to closeFilter when the filter button is pressed.
     */
    ArrayMap<String, List<String>> applied_filters = new ArrayMap<>();
    private boolean isMovie;
    /**
     * Genre last tapped on page 1. It stays null until a tap, which leaves the stored genre
     * untouched.
     */
    private Genre mGenreSelected;
    private GenreAdapter mGenresAdapter;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param isMovie to show movie filters or series.
     * @return A new instance of fragment FilterFragment.
     */
    public static FilterFragment newInstance(boolean isMovie) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MOVIE, isMovie);
        fragment.setArguments(args);
        return fragment;
    }

    public FilterFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments. A missing key reads as movie filters.
        isMovie = getArguments().getBoolean(ARG_IS_MOVIE, true);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_filter, null);
        mViewHolder = new ViewHolder();

        mViewHolder.content = contentView.findViewById(R.id.rl_content);
        mViewHolder.button = contentView.findViewById(R.id.filter);
        mViewHolder.viewPager = contentView.findViewById(R.id.vp_types);
        mViewHolder.tab1 = contentView.findViewById(R.id.tab_1);
        mViewHolder.tab2 = contentView.findViewById(R.id.tab_2);

        mViewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets both tabs and then highlights the one for the selected page. Only
                // positions 0 and 1 exist, so exactly one tab ends up highlighted.
                mViewHolder.tab1.setBackgroundResource(R.drawable.filter_underscore_radius_default);
                mViewHolder.tab2.setBackgroundResource(R.drawable.filter_underscore_radius_default);
                switch (position) {
                    case 0:
                        mViewHolder.tab1.setBackgroundResource(R.drawable.filter_underscore_radius_selected);
                        break;
                    case 1:
                        mViewHolder.tab2.setBackgroundResource(R.drawable.filter_underscore_radius_selected);
                        break;
                }
            }
        });

        mViewHolder.button.setOnClickListener(v -> {
            // The sheet closes first, whether or not a listener is set. The sort order needs no
            // storing here because the sort buttons already wrote it.
            closeFilter(applied_filters);
            if (mListener != null) {
                FiltersManager.getInstance().setPrimaryReleaseDateGte(mMinValue, isMovie);
                FiltersManager.getInstance().setPrimaryReleaseDateLte(mMaxValue, isMovie);
                // The genre is overwritten only if the user tapped one during this dialog.
                // Otherwise the previously stored genre is kept.
                if (mGenreSelected != null) {
                    FiltersManager.getInstance().setWithGenres(mGenreSelected, isMovie);
                }
                mListener.applyFilter();
            }
        });

        mAdapter = new SectionsPagerAdapter();
        // A limit above the two pages keeps both pages alive, so neither is re-inflated.
        // Re-inflating would reset the seek bars and genre adapter to the stored values.
        mViewHolder.viewPager.setOffscreenPageLimit(3);
        mViewHolder.viewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        setAnimationDuration(450);
        setPeekHeight(400);
        setViewgroupStatic(mViewHolder.button); // layout to stick at bottom on slide
        setViewPager(mViewHolder.viewPager);
        setViewMain(mViewHolder.content); // main bottomsheet view
        setMainContentView(contentView); // call at end before super
        super.setupDialog(dialog, style); // call super at last

    }

    /**
     * Wraps the view in a ripple of the given color at 20% alpha. The ripple is drawn over the
     * view, and the click fires after the ripple ends.
     */
    private void addRippleToView(View view, int colorRes) {
        MaterialRippleLayout.on(view)
                .rippleColor(ContextCompat.getColor(getActivity(), colorRes))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .rippleDelayClick(true)
                .rippleOverlay(true)
                .create();
    }

    /**
     * Marks one button of the score/popularity pair as chosen with white text, and the other as
     * not chosen with gray text.
     */
    private void setButtonSelected(Button buttonSelected, Button buttonOther) {
        buttonSelected.setSelected(true);
        buttonSelected.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        buttonOther.setSelected(false);
        buttonOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
    }

    /**
     * Page 0 inflates the year and sort controls, and page 1 the genre grid. Every listener they
     * attach writes into the enclosing fragment's fields.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the inflated layout itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup layout = null;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            switch (position) {
                case 0:
                    layout = (ViewGroup) inflater.inflate(R.layout.filter_year, container, false);

                    CrystalRangeSeekbarCustom rangeSeekbarAnotherView = layout.findViewById(R.id.range);
                    final TextView tvMin = layout.findViewById(R.id.min);
                    final TextView tvMax = layout.findViewById(R.id.max);
                    Button btn_filter_score = layout.findViewById(R.id.score);

                    RadioGroup radioGroup = layout.findViewById(R.id.group_year);
                    RadioButton rbSingleSeek = layout.findViewById(R.id.single_seek);
                    RadioButton rbRangeSeek = layout.findViewById(R.id.range_seek);

                    CrystalSeekbar seekbar = layout.findViewById(R.id.seekbar);
                    Button btn_filter_popularity = layout.findViewById(R.id.popularity);

                    // Score starts selected. The checks below replace this look when the stored
                    // sort equals either key. Any other stored value leaves score shown as
                    // selected.
                    btn_filter_score.setSelected(true);
                    addRippleToView(btn_filter_score, R.color.gray);
                    addRippleToView(btn_filter_popularity, R.color.gray);

                    if ("vote_average.desc".equals(FiltersManager.getInstance().getSortBy(isMovie))) {
                        setButtonSelected(btn_filter_score, btn_filter_popularity);
                    } else if ("popularity.desc".equals(FiltersManager.getInstance().getSortBy(isMovie))) {
                        setButtonSelected(btn_filter_popularity, btn_filter_score);
                    }

                    btn_filter_score.setOnClickListener(view -> {
                        setButtonSelected(btn_filter_score, btn_filter_popularity);

                        FiltersManager.getInstance().setSortBy("vote_average.desc", isMovie);
                    });

                    btn_filter_popularity.setOnClickListener(view -> {
                        setButtonSelected(btn_filter_popularity, btn_filter_score);

                        FiltersManager.getInstance().setSortBy("popularity.desc", isMovie);
                    });

                    // Differing stored bounds open in range mode, and equal bounds open in
                    // single-year mode. For example, Gte "1990" and Lte "2005" preset the range
                    // bar to 1990–2005, within 1950 and the current year. Integer.valueOf throws
                    // NumberFormatException if a stored value is not a number.
                    if (!FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovie).equals(FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie))) {
                        rbRangeSeek.setChecked(true);
                        setSeekVisible(false, seekbar, rangeSeekbarAnotherView, tvMin);
                        mMinValue = FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovie);
                        mMaxValue = FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie);
                        rangeSeekbarAnotherView
                                .setMinStartValue(Integer.valueOf(FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovie)))
                                .setMaxStartValue(Integer.valueOf(FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie)))
                                .setMinValue(1950)
                                .setMaxValue(GregorianCalendar.getInstance().get(GregorianCalendar.YEAR)).apply();
                    } else {
                        // In single-year mode both fields take the one stored year. The hidden
                        // range bar is still preset to the ten years ending at that year. For
                        // example, "2000" gives 1990–2000, which is what the range bar shows if
                        // the user switches to range mode.
                        mMinValue = FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie);
                        mMaxValue = FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie);
                        rbSingleSeek.setChecked(true);
                        setSeekVisible(true, seekbar, rangeSeekbarAnotherView, tvMin);
                        rangeSeekbarAnotherView.setMinValue(1950).setMaxValue(GregorianCalendar.getInstance().get(GregorianCalendar.YEAR))
                                .setMinStartValue(Integer.valueOf(FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovie)) - 10)
                                .setMaxStartValue(Integer.valueOf(FiltersManager.getInstance().getPrimaryReleaseDateGte(isMovie))).apply();
                    }


                    // set listener
                    rangeSeekbarAnotherView.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
                        tvMin.setText(String.valueOf(minValue));
                        tvMax.setText(String.valueOf(maxValue));

                        // The values are taken back from the labels, so the fields always match
                        // what is displayed.
                        mMinValue = String.valueOf(tvMin.getText().toString());
                        mMaxValue = String.valueOf(tvMax.getText().toString());
                    });

                    // The single bar's one value is its min. It starts at the stored upper year.
                    seekbar.setMinValue(1950).setMaxValue(GregorianCalendar.getInstance().get(GregorianCalendar.YEAR))
                            .setMinStartValue(Integer.valueOf(FiltersManager.getInstance().getPrimaryReleaseDateLte(isMovie))).apply();

                    // single year: min and max are the same value
                    // The bar calls this as soon as it is set: only in single-year mode may it
                    // replace the range read above.
                    seekbar.setOnSeekbarChangeListener(maxValue -> {
                        if (rbSingleSeek.isChecked()) {
                            tvMax.setText(String.valueOf(maxValue));

                            mMinValue = String.valueOf(tvMax.getText().toString());
                            mMaxValue = String.valueOf(tvMax.getText().toString());
                        }
                    });

                    radioGroup.setOnCheckedChangeListener((radioGroup1, id) -> {
                        if (id == R.id.single_seek) {
                            setSeekVisible(true, seekbar, rangeSeekbarAnotherView, tvMin);

                            // Switching to single mode copies the single bar's current year into
                            // both fields. Only the max label stays visible.
                            tvMax.setText(String.valueOf(seekbar.getSelectedMinValue()));
                            mMinValue = String.valueOf(seekbar.getSelectedMinValue());
                            mMaxValue = String.valueOf(seekbar.getSelectedMinValue());
                        } else if (id == R.id.range_seek) {
                            setSeekVisible(false, seekbar, rangeSeekbarAnotherView, tvMin);

                            // Switching to range mode restores whatever the range bar currently
                            // holds. The single bar's year is not carried over.
                            tvMin.setText(String.valueOf(rangeSeekbarAnotherView.getSelectedMinValue()));
                            tvMax.setText(String.valueOf(rangeSeekbarAnotherView.getSelectedMaxValue()));

                            mMinValue = String.valueOf(rangeSeekbarAnotherView.getSelectedMinValue());
                            mMaxValue = String.valueOf(String.valueOf(rangeSeekbarAnotherView.getSelectedMaxValue()));
                        }
                    });
                    break;
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.filter_genre, container, false);

                    RecyclerView recyclerView = layout.findViewById(R.id.list_genre);
                    // Genres are laid out four per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    // A fresh adapter is built from the stored genre list each time this page is
                    // inflated. The listener only remembers the last tapped genre.
                    mGenresAdapter = new GenreAdapter(getActivity(), FiltersManager.getInstance().getListGenres(isMovie), isMovie);
                    mGenresAdapter.setGenreSelectedListener(genre -> {
                        mGenreSelected = genre;
                    });
                    recyclerView.setAdapter(mGenresAdapter);

                    break;
            }
            // The page must be added to the container before it is returned as its key.
            // destroyItem removes it again.
            container.addView(layout);
            return layout;
        }

        /**
         * true shows the single bar and hides the range bar and the min label. false does the
         * reverse.
         */
        private void setSeekVisible(boolean value, CrystalSeekbar seekbar, CrystalRangeSeekbarCustom rangeSeekbar, TextView min) {
            if (value) {
                seekbar.setVisibility(View.VISIBLE);
                rangeSeekbar.setVisibility(View.GONE);
                min.setVisibility(View.GONE);
            } else {
                seekbar.setVisibility(View.GONE);
                rangeSeekbar.setVisibility(View.VISIBLE);
                min.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because the tabs are the two views found in setupDialog,
            // highlighted by the page change listener.
            return "";
        }
    }

    public void setApplyFilterListener(onApplyFilterListener listener) {
        mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so the destroyed dialog's views are not held.
        mViewHolder = null;
    }

    /**
     * Views looked up once in setupDialog and shared by the pager listener and the filter button.
     */
    static class ViewHolder {
        View content;
        Button button;
        ViewPager viewPager;
        View tab1;
        View tab2;
    }

    /**
     * Called after the chosen years and genre are stored in FiltersManager, so implementations can
     * reload with the new filters.
     */
    public interface onApplyFilterListener {
        void applyFilter();
    }

}
