/*
 * Shows a bio text in a dialog with no title bar. newInstance puts the text into the arguments,
 * onCreate reads it back, onCreateView inflates the layout and keeps the TextView, and
 * onActivityCreated sets the text once the view exists. The onRespondListener interface declares a
 * yes or no callback.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorlevio.unfilmpourcesoir.R;

public class BioDialogFragment extends DialogFragment {

    public static final String TAG = "BioDialogFragment";
    private static final String ARG_BIO = "ARG_BIO";
    private String mBio;
    private ViewHolder mViewHolder;

    public BioDialogFragment() {
    }

    public static BioDialogFragment newInstance(String bio) {
        BioDialogFragment fragment = new BioDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BIO, bio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance or given arguments before creation; otherwise this throws.
        mBio = getArguments().getString(ARG_BIO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.fragment_dialog_bio, container, false);
        mViewHolder.bio = view.findViewById(R.id.bio);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text is applied here because the TextView only exists after onCreateView; a null bio
        // shows empty text.
        mViewHolder.bio.setText(mBio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the holder keeps no view references past the fragment's destruction.
        mViewHolder = null;
    }

    public interface onRespondListener {
        void onRespondClicked(boolean yes);
    }

    static class ViewHolder {
        TextView bio;
    }
}
