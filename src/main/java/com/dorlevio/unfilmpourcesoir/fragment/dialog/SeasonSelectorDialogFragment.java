/*
 * Shows a full-screen, transparent dialog listing seasons so the user can pick one. newInstance
 * stores the season list and the current season in the arguments, and onCreate reads them back.
 * onCreateView passes both to SeasonSelectorAdapter and forwards its clicks to the listener given
 * through setListener. The close icon and taps on the root layout dismiss the dialog, while
 * picking a season doesn't close it here.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.details.SeasonSelectorAdapter;

import java.util.ArrayList;

public class SeasonSelectorDialogFragment extends DialogFragment {

    private static final String ARG_LIST 		= "ARG_LIST";
    private static final String ARG_CURRENT 		= "ARG_CURRENT";

    static class ViewHolder {
        View 	            rootLayout;
        RecyclerView        rv;
        ImageView           close;
    }

    private ViewHolder mViewHolder;
    /**
     * Season labels from the arguments; both this and mCurrentSeason must be read in onCreate
     * before onCreateView builds the adapter.
     */
    private ArrayList<String> mList;
    private int mCurrentSeason;

    private onSeasonClickedListener mListener;
    SeasonSelectorAdapter adapter;

    public interface onSeasonClickedListener{
        void onSeasonClicked(int season);
    }

    public SeasonSelectorDialogFragment() {}

    /**
     * The list goes in through putSerializable, which ArrayList supports, and is read back with a
     * cast in onCreate.
     */
    public static SeasonSelectorDialogFragment newInstance(ArrayList<String> seasons, int currentSeason) {
        SeasonSelectorDialogFragment fragment = new SeasonSelectorDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, seasons);
        args.putInt(ARG_CURRENT, currentSeason);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background with a match-parent window lets the inflated layout cover the
        // screen, so taps around the content hit root_layout and dismiss.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mList = (ArrayList<String>) getArguments().getSerializable(ARG_LIST);
            this.mCurrentSeason = getArguments().getInt(ARG_CURRENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_dialog_season_selector, container);
        mViewHolder = new ViewHolder();

        // The minimum size is taken from the activity's visible display frame, so the root fills
        // the screen even if the dialog window would otherwise wrap it.
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        root.setMinimumWidth(displayRectangle.width());
        root.setMinimumHeight(displayRectangle.height());

        mViewHolder.rootLayout  = root.findViewById(R.id.root_layout);
        mViewHolder.rv          = root.findViewById(R.id.recyclerView);
        mViewHolder.close       = root.findViewById(R.id.close);

        mViewHolder.rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SeasonSelectorAdapter(mList, mCurrentSeason);
        mViewHolder.rv.setAdapter(adapter);
        // A click is forwarded only when both the list and a listener are set; the dialog stays
        // open, so the listener decides whether to dismiss.
        adapter.setListener((season) -> {
            if (mList != null && mListener != null) {
                mListener.onSeasonClicked(season);
            }
        });

        mViewHolder.close.setOnClickListener(v -> dismiss());
        mViewHolder.rootLayout.setOnClickListener(v -> dismiss());

        return root;
    }

    public void setListener(final onSeasonClickedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
        // Dropping the adapter with the holder releases the views and the click lambda that refers
        // back to this fragment.
        adapter = null;
    }

}
