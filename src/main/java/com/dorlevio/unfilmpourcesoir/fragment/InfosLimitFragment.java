package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevio.unfilmpourcesoir.R;

import org.jetbrains.annotations.Nullable;

/**
 * Use the {@link InfosLimitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InfosLimitFragment extends BaseFragment {

    /**
     * Chooses which layout onCreateView inflates.
     */
    private INFOS_LIMIT_TYPE mType;

    private static final String ARG_TYPE = "ARG_TYPE";
    private ViewHolder mViewHolder;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param type which content to show.
     * @return A new instance of fragment InfosLimitFragment.
     */
    public static InfosLimitFragment newInstance(INFOS_LIMIT_TYPE type) {
        InfosLimitFragment fragment = new InfosLimitFragment();
        Bundle args = new Bundle();
        // The enum is Serializable; keeping it in the arguments lets it survive fragment
        // recreation.
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public InfosLimitFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so create this fragment through newInstance.
        mType = (INFOS_LIMIT_TYPE) getArguments().getSerializable(ARG_TYPE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;

        // A null type matches neither branch and leaves view null, so the fragment has no view.
        if (mType == INFOS_LIMIT_TYPE.INFO) {
            view = inflater.inflate(R.layout.fragment_info, container, false);
        } else if (mType == INFOS_LIMIT_TYPE.LIMIT) {
            view = inflater.inflate(R.layout.fragment_limit, container, false);
        }

        // Holds no views; nothing in the layouts is bound.
        mViewHolder = new ViewHolder();

        return view;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public enum INFOS_LIMIT_TYPE {
        INFO, LIMIT;
    }

    static class ViewHolder {
    }
}
