/*
 * Feeds tutorial pages to a ViewPager, building one TutoPageFragment per TutoPage from the list
 * given at construction. The page count follows that list, and every page title is empty.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlevio.unfilmpourcesoir.fragment.TutoPageFragment;
import com.dorlevio.unfilmpourcesoir.model.TutoPage;

import java.util.List;

/**
 * Tuto pager adapter.
 */
public class TutoPagerAdapter extends FragmentPagerAdapter {

    List<TutoPage> mPages;

    /**
     * Constructor.
     */
    public TutoPagerAdapter(FragmentManager fm, List<TutoPage> pages) {
        super(fm);
        // Keeps the caller's list by reference, so its size decides getCount.
        this.mPages = pages;

    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return TutoPageFragment.newInstance(mPages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }
}
