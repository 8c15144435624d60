/*
 * Shows a fixed tutorial of 15 captioned images in a ViewPager, with previous and next buttons and
 * a back control that closes the host activity. onCreateView inflates the layout and caches its
 * views in a ViewHolder. onActivityCreated then builds the page list, picking French images when
 * the device language is FR, and wires the adapter, the page listener and the click handlers. The
 * scroll listener restyles the two buttons from the current position. The ViewHolder is shared by
 * every callback and is cleared in onDestroy.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.TutoPagerAdapter;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.model.TutoPage;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TutoFragment extends BaseFragment
    implements onBackFragment {

    /**
     * Takes no arguments, because every instance shows the same fixed page list.
     */
    public static TutoFragment newInstance() {
        return new TutoFragment();
    }

    /**
     * Set in onCreateView and read by the listeners attached in onActivityCreated, so onCreateView
     * must have run first; it is set to null in onDestroy.
     */
    ViewHolder mViewHolder;

    /**
     * Created in onActivityCreated; its getCount gives the last index used by both the scroll
     * listener and the next button.
     */
    private TutoPagerAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_tuto, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.back = v.findViewById(R.id.back);
        mViewHolder.pager = v.findViewById(R.id.pager);
        mViewHolder.previous = v.findViewById(R.id.previous);
        mViewHolder.next = v.findViewById(R.id.next);

        return v;
    }

    /**
     * Holds the four views found in onCreateView, so the listeners do not repeat findViewById.
     */
    static class ViewHolder {
        ViewPager pager;
        Button previous;
        Button next;
        View back;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each page pairs a caption string with an image. The language is checked for each page:
        // FR selects the _fr drawable and any other language selects the plain one. List order is
        // pager order, so index 0 shows tuto_1 and index 14 shows tuto_14.
        List<TutoPage> pages = new ArrayList<>();
        pages.add(new TutoPage(getString(R.string.tuto_1), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_1_fr : R.drawable.tuto_1));
        pages.add(new TutoPage(getString(R.string.tuto_2), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_2_fr : R.drawable.tuto_2));
        pages.add(new TutoPage(getString(R.string.tuto_3), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_3_fr : R.drawable.tuto_3));
        pages.add(new TutoPage(getString(R.string.tuto_4), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_4_fr : R.drawable.tuto_4));
        pages.add(new TutoPage(getString(R.string.tuto_5), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_5_fr : R.drawable.tuto_5));
        pages.add(new TutoPage(getString(R.string.tuto_5_b), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_5b_fr : R.drawable.tuto_5b));
        pages.add(new TutoPage(getString(R.string.tuto_6), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_6_fr : R.drawable.tuto_6));
        pages.add(new TutoPage(getString(R.string.tuto_7), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_7_fr : R.drawable.tuto_7));
        pages.add(new TutoPage(getString(R.string.tuto_8), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_8_fr : R.drawable.tuto_8));
        pages.add(new TutoPage(getString(R.string.tuto_9), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_9_fr : R.drawable.tuto_9));
        pages.add(new TutoPage(getString(R.string.tuto_10), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_10_fr : R.drawable.tuto_10));
        pages.add(new TutoPage(getString(R.string.tuto_11), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_11_fr : R.drawable.tuto_11));
        pages.add(new TutoPage(getString(R.string.tuto_12), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_12_fr : R.drawable.tuto_12));
        pages.add(new TutoPage(getString(R.string.tuto_13), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_13_fr : R.drawable.tuto_13));
        pages.add(new TutoPage(getString(R.string.tuto_14), LanguageHelper.getDeviceLanguage() == LanguageHelper.LANGUAGE.FR ? R.drawable.tuto_14_fr : R.drawable.tuto_14));

        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        mAdapter = new TutoPagerAdapter(getChildFragmentManager(), pages);

        mViewHolder.pager.setAdapter(mAdapter);
        mViewHolder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on each scroll step with the left-most visible position. Previous is greyed
                // only at position 0. Next is greyed only at the last index: with 15 pages,
                // position 14 fails 14 < 14, so next turns grey.
                if (position == 0) {
                    updateButton(mViewHolder.previous, false);
                } else {
                    updateButton(mViewHolder.previous, true);
                }
                if (position < mAdapter.getCount() - 1) {
                    updateButton(mViewHolder.next, true);
                } else {
                    updateButton(mViewHolder.next, false);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The bounds checks keep setCurrentItem within 0..getCount()-1, so taps at either end do
        // nothing.
        mViewHolder.previous.setOnClickListener(v -> {
            if (mViewHolder.pager.getCurrentItem() > 0) {
                mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() - 1);
            }
        });

        mViewHolder.next.setOnClickListener(v -> {
            if (mViewHolder.pager.getCurrentItem() < mAdapter.getCount() - 1) {
                mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() + 1);
            }
        });

        // Finishes the whole host activity, not just this fragment.
        mViewHolder.back.setOnClickListener(v -> getActivity().finish());

    }

    /**
     * Changes only appearance, so btn stays clickable and only the click handlers' bounds checks
     * stop movement. True gives a rounded background with white text; false gives a grey
     * background with dark grey text.
     */
    private void updateButton(Button btn, boolean state) {
        btn.setBackground(ContextCompat.getDrawable(getActivity(), state ? R.drawable.button_rounded : R.drawable.button_rounded_grey));
        btn.setTextColor(ContextCompat.getColor(getActivity(), state ? R.color.white : R.color.gray_dark));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the cached view references when the fragment is destroyed.
        mViewHolder = null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
