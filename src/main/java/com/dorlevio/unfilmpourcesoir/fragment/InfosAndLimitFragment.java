/*
 * Shows an info-and-limits screen as tabbed pages supplied by InfoLimitAdapter, reusing the
 * tutorial layout. onCreateView only looks the views up into a holder. onActivityCreated then
 * hides the previous/next buttons, shows the back button and the tabs, and attaches the adapter.
 * That step depends on the holder already being filled.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.InfoLimitAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * Use the {@link InfosAndLimitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InfosAndLimitFragment extends BaseFragment {

    private ViewHolder mViewHolder;
    private InfoLimitAdapter mAdapter;

    public static InfosAndLimitFragment newInstance() {
        return new InfosAndLimitFragment();
    }

    public InfosAndLimitFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tuto, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.pager = view.findViewById(R.id.pager);
        mViewHolder.back = view.findViewById(R.id.back);
        mViewHolder.previous = view.findViewById(R.id.previous);
        mViewHolder.next = view.findViewById(R.id.next);
        mViewHolder.tabLayout = view.findViewById(R.id.tab_layout);
        mViewHolder.title = view.findViewById(R.id.title);

        return view;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title and visibility changes turn the shared tutorial layout into a plain tabbed
        // screen.
        mViewHolder.title.setText(getString(R.string.infos_limits));
        mViewHolder.next.setVisibility(View.GONE);
        mViewHolder.previous.setVisibility(View.GONE);
        mViewHolder.back.setVisibility(View.VISIBLE);
        mViewHolder.tabLayout.setVisibility(View.VISIBLE);

        // Back finishes the whole hosting activity rather than popping this fragment.
        mViewHolder.back.setOnClickListener(view -> getActivity().finish());

        // Page fragments are nested in this fragment through the child manager.
        mAdapter = new InfoLimitAdapter(getChildFragmentManager());
        mViewHolder.pager.setAdapter(mAdapter);

        // Tabs are generated from the pager's pages and stay in sync with swipes.
        mViewHolder.tabLayout.setupWithViewPager(mViewHolder.pager);
    }

    static class ViewHolder {
        ViewPager pager;
        View back;
        Button previous;
        Button next;
        TextView title;
        TabLayout tabLayout;
    }
}
