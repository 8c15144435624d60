/*
 * Pager of InfosLimitFragment pages. getCount returns 1, so the pager shows a single page:
 * position 0, a LIMIT fragment titled with the limits string. Any other position would map to the
 * INFO fragment and the infos title.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.InfosLimitFragment;

public class InfoLimitAdapter extends FragmentPagerAdapter {

    public InfoLimitAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return InfosLimitFragment.newInstance(position==0 ? InfosLimitFragment.INFOS_LIMIT_TYPE.LIMIT : InfosLimitFragment.INFOS_LIMIT_TYPE.INFO);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Application.getInstance().getContext().getString(position==0 ? R.string.limits : R.string.infos);

    }

    @Override
    public int getCount() {
        return 1;
    }
}
