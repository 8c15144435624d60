/*
 * Bottom-sheet dialog that lets the user pick a sort key, alphabetical or by date, and an
 * ascending or descending order. newInstance stores the starting key in the arguments, onCreate
 * reads it back, and setupDialog inflates the layout, pre-checks the matching radio button and
 * wires the buttons. The order buttons write to FiltersManager on each tap. The sort key is
 * written to SortManager only when the sort button is pressed while a listener is set, and the
 * listener is then told through onRespondClicked. A caller must register the listener with
 * setOnRespondListener for the chosen key to be saved.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.balysv.materialripple.MaterialRippleLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.manager.FiltersManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;

import java.util.List;

public class SortDialogFragment extends AAH_FabulousFragment {

    //constant
    public static final String TAG = "SortDialogFragment";
    /**
     * Bundle key under which newInstance stores the initial SORT_TYPE and onCreate reads it back.
     */
    public static final String ARG_CHOICE = "ARG_CHOICE";

    /**
     * Static, so one value is shared by every instance; when true, the date option is labelled
     * with the birthdate string instead of the usual date label.
     */
    public static boolean isActor;

    public enum SORT_TYPE {ALPHABET, DATE}

    ArrayMap<String, List<String>> applied_filters = new ArrayMap<>();
    private ViewHolder mViewHolder;
    /**
     * Sort key to pre-check when the sheet opens, taken from the arguments.
     */
    private SORT_TYPE mInitChoice;
    /**
     * Set by the caller and nulled once the sort button fires it, so it receives at most one
     * onRespondClicked per registration.
     */
    private onRespondListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Android requires requestFeature before the dialog's content is set, so the title bar is
        // removed right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    /**
     * Creates new instance of the sort dialog
     *
     * @param choice The current selection choice of sort
     * @return instance of sort dialog
     */
    public static SortDialogFragment newInstance(SORT_TYPE choice) {
        SortDialogFragment fragment = new SortDialogFragment();
        Bundle bundle = new Bundle();
        // The enum is stored as a Serializable, so onCreate has to cast it back to SORT_TYPE.
        bundle.putSerializable(ARG_CHOICE, choice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitChoice = (SORT_TYPE) getArguments().getSerializable(ARG_CHOICE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.dialog_sort, null);
        mViewHolder = new ViewHolder();
        mViewHolder.sortAlpha = contentView.findViewById(R.id.sort_alphabet);
        mViewHolder.sortDate = contentView.findViewById(R.id.sort_date);
        mViewHolder.sort = contentView.findViewById(R.id.sort);
        mViewHolder.content = contentView.findViewById(R.id.rl_content);
        mViewHolder.orderByAsc = contentView.findViewById(R.id.order_by_asc);
        mViewHolder.orderByDesc = contentView.findViewById(R.id.order_by_desc);

        mViewHolder.sortDate.setText(getString(isActor ? R.string.birthdate_date : R.string.sort_date));

        // Closes the sheet, then saves DATE if the date button is checked and ALPHABET otherwise,
        // so if neither button is checked the saved key is alphabetical.
        mViewHolder.sort.setOnClickListener(v -> {
            closeFilter(applied_filters);
            if (mListener != null) {
                SORT_TYPE sort = mViewHolder.sortDate.isChecked() ? SORT_TYPE.DATE : SORT_TYPE.ALPHABET;

                SortManager.getInstance().setSortType(sort);

                mListener.onRespondClicked();
                // Clearing the listener means a dismissal handled after this line no longer
                // reports onDismiss to the caller.
                mListener = null;
            }
        });

        // Pre-checks the radio button that matches the key passed to newInstance.
        switch (mInitChoice) {
            case ALPHABET:
                mViewHolder.sortAlpha.setChecked(true);
                break;
            case DATE:
                mViewHolder.sortDate.setChecked(true);
                break;
        }

        //params to set
        setAnimationDuration(450);
        setPeekHeight(340);
        setViewgroupStatic(mViewHolder.sort); // layout to stick at bottom on slide
        setViewMain(mViewHolder.content); // main bottomsheet view
        setMainContentView(contentView);
        super.setupDialog(dialog, style); //call super at last


        // Each order button highlights itself, greys the other and stores "ASC" or "DESC" in
        // FiltersManager at once, whether or not the sort button is pressed.
        mViewHolder.orderByAsc.setOnClickListener(view -> {
            setButtonSelected(mViewHolder.orderByAsc, mViewHolder.orderByDesc);
            FiltersManager.getInstance().setOrderBy("ASC");
        });

        mViewHolder.orderByDesc.setOnClickListener(view -> {
            setButtonSelected(mViewHolder.orderByDesc, mViewHolder.orderByAsc);
            FiltersManager.getInstance().setOrderBy("DESC");
        });

        // Restores the highlight from FiltersManager; any stored value other than "ASC" highlights
        // descending.
        if (FiltersManager.getInstance().getOrderBy().equals("ASC")) {
            setButtonSelected(mViewHolder.orderByAsc, mViewHolder.orderByDesc);
        } else {
            setButtonSelected(mViewHolder.orderByDesc, mViewHolder.orderByAsc);
        }

        addRippleToView(mViewHolder.orderByDesc, R.color.gray);
        addRippleToView(mViewHolder.orderByAsc, R.color.gray);
    }

    /**
     * Marks button1 selected with white text and button2 unselected with grey text; callers swap
     * the arguments to toggle the pair.
     */
    private void setButtonSelected(Button button1, Button button2) {
        button1.setSelected(true);
        button1.setTextColor(ContextCompat.getColor(Application.getInstance().getContext(), R.color.white));
        button2.setSelected(false);
        button2.setTextColor(ContextCompat.getColor(Application.getInstance().getContext(), R.color.gray));
    }

    /**
     * Wraps the view in a ripple layout using the given color resource at 20% alpha, with hover,
     * click delay and overlay enabled.
     */
    private void addRippleToView(View view, int color) {
        MaterialRippleLayout.on(view)
                .rippleColor(ContextCompat.getColor(Application.getInstance().getContext(), color))
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .rippleDelayClick(true)
                .rippleOverlay(true)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reports the dismissal only if the sort button has not already used and cleared the
        // listener.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public void setOnRespondListener(onRespondListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so the destroyed fragment keeps none of its views.
        mViewHolder = null;
    }

    /**
     * Callbacks to the opener: onRespondClicked after the sort key is saved, onDismiss when the
     * sheet closes while a listener is still set.
     */
    public interface onRespondListener {
        void onRespondClicked();

        void onDismiss();
    }

    static class ViewHolder {
        RadioButton sortAlpha;
        RadioButton sortDate;
        Button sort;
        View content;
        Button orderByAsc;
        Button orderByDesc;
    }

}
