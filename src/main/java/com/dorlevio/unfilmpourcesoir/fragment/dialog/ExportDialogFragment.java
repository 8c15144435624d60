/*
 * Shows a full-width, title-less dialog where the user types a file name and ticks movie and
 * series boxes, then hands those three values to a registered listener. Views are found into a
 * ViewHolder in onCreateView and wired in onActivityCreated, and onStart widens the window once
 * the dialog has been shown. Cancelling only dismisses, so the listener hears nothing in that
 * case.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorlevio.unfilmpourcesoir.R;

public class ExportDialogFragment extends DialogFragment {

    private ViewHolder mViewHolder;
    private onRespondListener mListener;

    /**
     * Stores an empty arguments bundle because the dialog takes no parameters.
     */
    public static ExportDialogFragment newInstance() {
        ExportDialogFragment fragment = new ExportDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title bar; the feature must be requested before the dialog's content
        // is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so its window exists here. setLayout stretches it to the
        // screen width while its height follows the content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();

        View root = inflater.inflate(R.layout.fragment_dialog_export, container, false);
        mViewHolder.text = root.findViewById(R.id.text);
        mViewHolder.series = root.findViewById(R.id.series);
        mViewHolder.movies = root.findViewById(R.id.movies);
        // The export and cancel buttons reuse the layout's yes and no ids.
        mViewHolder.export = root.findViewById(R.id.yes);
        mViewHolder.cancel = root.findViewById(R.id.no);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.cancel.setOnClickListener(v -> dismiss());

        mViewHolder.export.setOnClickListener(v -> {
            // A zero-length name keeps the dialog open and shows a toast. A name made only of
            // spaces is not zero-length, so it passes this check.
            if (!TextUtils.isEmpty(mViewHolder.text.getText().toString())) {
                if (mListener != null && mViewHolder != null) {
                // Passes the movies box first, then series, then the name, matching the interface
                // order. The listener is cleared before dismissing, so a second tap cannot report
                // again.
                mListener.onRespondClicked(mViewHolder.movies.isChecked(),
                        mViewHolder.series.isChecked(), mViewHolder.text.getText().toString());
                mListener = null;
                dismiss();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.empty_file_name), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setOnRespondListener(onRespondListener listener) {
        mListener = listener;
    }

//------------------------------------------------------------------------------------------------
// MISCELLANEOUS
//------------------------------------------------------------------------------------------------

    public interface onRespondListener {
        /**
         * Receives which kinds of content to export and the typed file name, which has already
         * been checked to be non-empty.
         */
        void onRespondClicked(boolean movies, boolean series, String fileName);
    }

    static class ViewHolder {
        Button export, cancel;
        EditText text;
        CheckBox movies, series;
    }

//------------------------------------------------------------------------------------------------
// LIFECYCLE
//------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view references when the fragment is destroyed.
        mViewHolder = null;
    }
}
