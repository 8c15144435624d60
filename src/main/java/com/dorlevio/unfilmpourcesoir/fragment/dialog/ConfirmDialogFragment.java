/*
 * Shows a title-less dialog with a title, a message and yes/no buttons, and reports the user's
 * choice to a registered listener as a boolean. The texts come from the arguments bundle built by
 * newInstance and are read into fields in onCreate. The views are found in onCreateView and then
 * filled and wired in onActivityCreated, so those calls must run in that order. A button click
 * reports its answer and clears the listener before dismissing, so onDismiss does not send a
 * second, false answer after it.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorlevio.unfilmpourcesoir.R;

public class ConfirmDialogFragment extends DialogFragment {
    public static final String TAG = "DialogInfo";

    private ViewHolder mViewHolder;
    /**
     * Receives the answer. A button clears it before dismissing so onDismiss finds nothing to
     * call.
     */
    private onRespondListener mListener;
    private String mText, mTitle, mYesText, mNoText;
    /**
     * True when only a single OK button should be shown.
     */
    private Boolean mIsInfoMode;

    public static final String ARG_INFO_MODE = "ARG_INFO_MODE";
    public static final String ARG_TEXT = "ARG_TEXT";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_YES_TEXT = "ARG_YES_TEXT";
    public static final String ARG_NO_TEXT = "ARG_NO_TEXT";


    public ConfirmDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the platform title bar because the layout has its own title view. requestFeature
        // must run before the dialog's content is set, which is why it is called on the freshly
        // created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface onRespondListener {
        void onRespondClicked(boolean respond);
    }

    /**
     * Packs the texts and mode into the arguments bundle so they survive recreation of the
     * fragment. onCreate reads them back under the same keys.
     */
    public static ConfirmDialogFragment newInstance(String text, String title, String yesText,
                                                    String noText, boolean infoMode) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_YES_TEXT, yesText);
        args.putString(ARG_NO_TEXT, noText);
        args.putBoolean(ARG_INFO_MODE, infoMode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; the no-argument constructor alone sets none.
        mText = getArguments().getString(ARG_TEXT);
        mTitle = getArguments().getString(ARG_TITLE);
        mIsInfoMode = getArguments().getBoolean(ARG_INFO_MODE);
        mYesText = getArguments().getString(ARG_YES_TEXT);
        mNoText = getArguments().getString(ARG_NO_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();

        View root = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
        mViewHolder.title = root.findViewById(R.id.title);
        mViewHolder.text = root.findViewById(R.id.text);
        mViewHolder.yes = root.findViewById(R.id.yes);
        mViewHolder.no = root.findViewById(R.id.no);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.yes.setText(mYesText);
        mViewHolder.no.setText(mNoText);
        mViewHolder.text.setText(mText);
        mViewHolder.title.setText(mTitle);

        // Runs after the texts are set so it can override the yes label. For example,
        // newInstance(msg, title, "Delete", "Keep", true) shows one button reading the OK string
        // and hides Keep.
        if (mIsInfoMode) {
            mViewHolder.no.setVisibility(View.GONE);
            mViewHolder.yes.setText(getString(R.string.ok));
        }

        // Each button acts only when a listener is set. It reports its answer, clears mListener
        // and then dismisses, in that order.
        mViewHolder.no.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRespondClicked(false);
                mListener = null;
                dismiss();
            }
        });

        mViewHolder.yes.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRespondClicked(true);
                mListener = null;
                dismiss();
            }
        });
    }

    /**
     * Handles dismissal by other means than the buttons, such as the back key. It reports a
     * refusal to a listener that is still registered.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onRespondClicked(false);
        }
    }

    /**
     * Must be called before the user responds. The listener is a plain field, not part of the
     * arguments, so a recreated fragment starts without one.
     */
    public void setOnRespondListener(onRespondListener listener) {
        mListener = listener;
    }


//------------------------------------------------------------------------------------------------
// LIFECYCLE
//------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references once the fragment is destroyed.
        mViewHolder = null;
    }


//------------------------------------------------------------------------------------------------
// MISCELLANEOUS
//------------------------------------------------------------------------------------------------

    static class ViewHolder {
        /**
         * Filled in onCreateView from the yes, no, text and title ids of the inflated layout.
         */
        Button yes, no;
        TextView text, title;
    }
}
