/*
 * Shows a full-width, title-less dialog built around a Lottie animation, working in one of two
 * modes chosen by a boolean argument. In the default rating mode the animation is recoloured with
 * the primary colour. Its main button sends a tracking event, then passes the activity to
 * SocialHelper.openPlaystorePage. In share mode the animation, texts and button label are replaced
 * with share content, and the main button calls a registered listener instead. In both modes the
 * close view and the main button dismiss the dialog. The mode is read in onCreate, views are found
 * in onCreateView and configured in onActivityCreated.
 */
package com.dorlevio.unfilmpourcesoir.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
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

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.helper.SocialHelper;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;

public class RateTheAppDialogFragment extends DialogFragment {
    public static final String TAG = "RateTheAppDialogFragment";

    public static final String ARG_FB_SHARE = "ARG_FB_SHARE";

    private ViewHolder mViewHolder;
    private onButtonClickedListener mListener;
    /**
     * True selects share mode; false gives rating mode.
     */
    private boolean isFbShare;

    /**
     * Default factory, which builds the rating mode.
     */
    public static RateTheAppDialogFragment newInstance() {
        return newInstance(false);
    }

    public static RateTheAppDialogFragment newInstance(boolean isFbShare) {
        RateTheAppDialogFragment fragment = new RateTheAppDialogFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the mode survives recreation of the fragment.
        args.putBoolean(ARG_FB_SHARE, isFbShare);
        fragment.setArguments(args);
        return fragment;
    }

    public RateTheAppDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface onButtonClickedListener {
        void onButtonClicked();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag falls back to rating mode.
        isFbShare = getArguments().getBoolean(ARG_FB_SHARE, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After super.onStart the dialog window exists, so it can be stretched to full width with
        // content height.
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

        View root = inflater.inflate(R.layout.fragment_dialog_rate_the_app, container, false);
        mViewHolder.close = root.findViewById(R.id.close);
        mViewHolder.rateTheApp = root.findViewById(R.id.rate_the_app);
        mViewHolder.rate = root.findViewById(R.id.rate);
        mViewHolder.title = root.findViewById(R.id.title);
        mViewHolder.content = root.findViewById(R.id.content);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isFbShare) {
            // Overrides the colour filter of the layer matched by the key path "White Solid 1" in
            // the view's animation. Lottie asks this callback for the value, and each call
            // resolves colorPrimary into a new SimpleColorFilter.
            mViewHolder.rateTheApp.addValueCallback(new KeyPath("White Solid 1"),
                    LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
                        @Override
                        public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                            return new SimpleColorFilter(getResources().getColor(
                                    R.color.colorPrimary));
                        }
                    });

            mViewHolder.close.setOnClickListener(v -> dismiss());

            // Records the click before opening the store page, and only then dismisses.
            mViewHolder.rate.setOnClickListener(v -> {
                TrackManager.getInstance().sendRateTheAppButtonClicked();
                SocialHelper.openPlaystorePage(getActivity());
                dismiss();
            });
        } else {
            // Swaps in the facebook.json animation. The 0.1 scale and the 25 dp top and bottom
            // padding fit it into the same view.
            mViewHolder.rateTheApp.setAnimation("facebook.json");
            mViewHolder.rateTheApp.setScale(0.1f);
            mViewHolder.rateTheApp.setPadding(0, ViewHelper.dpToPixel(25), 0, ViewHelper.dpToPixel(25));

            // Replaces the layout's rating texts with the share title and content, and sets a
            // share label on the main button.
            mViewHolder.title.setText(getString(R.string.push_fb_share_title));
            mViewHolder.content.setText(getString(R.string.push_fb_share_content));
            mViewHolder.rate.setText(getString(R.string.share));
            mViewHolder.close.setOnClickListener(v -> dismiss());

            // Unlike the close view, the main button first notifies the listener if one is set,
            // then dismisses either way.
            mViewHolder.rate.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onButtonClicked();
                }
                dismiss();
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

//------------------------------------------------------------------------------------------------
// MISCELLANEOUS
//------------------------------------------------------------------------------------------------

    static class ViewHolder {
        /**
         * Typed as a plain View, so any clickable view in the layout can act as the close control.
         */
        View close;
        LottieAnimationView rateTheApp;
        Button rate;
        TextView title;
        TextView content;
    }

    /**
     * Only share mode calls this listener. It is not kept in the arguments, so a recreated
     * fragment has none.
     */
    public void setListener(onButtonClickedListener listener) {
        mListener = listener;
    }

//------------------------------------------------------------------------------------------------
// LIFECYCLE
//------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view references held by the ViewHolder.
        mViewHolder = null;
    }
}
