/*
 * Shows one tutorial page, its image and text taken from a TutoPage. newInstance stores the page
 * in the fragment's arguments, which the framework keeps when it recreates the fragment, and
 * onCreateView reads it back to fill the inflated layout.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.model.TutoPage;

/**
 * One tutorial page: its text and its image.
 */
public class TutoPageFragment extends BaseFragment {

    private static final String ARG_PAGE = "ARG_PAGE";

    public static TutoPageFragment newInstance(TutoPage page) {
        TutoPageFragment fragment = new TutoPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor, so the page must travel in the
     * arguments, not in constructor parameters.
     */
    public TutoPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuto_page, container, false);
        // Assumes the fragment was made by newInstance; otherwise getArguments returns null.
        TutoPage page = (TutoPage) getArguments().getSerializable(ARG_PAGE);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(page.getImage());
        ((TextView) view.findViewById(R.id.text)).setText(page.getText());
        return view;
    }
}
