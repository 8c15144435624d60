/*
 * Wraps a ShineButton with a placeholder view that takes the taps and a separate "seen" image.
 * Styled attributes set the colours, the size and a type number that picks the icon. A tap passes
 * through a login check and then a premium gate, and then either toggles the button itself when
 * allowAuto is on or is forwarded to the listener given to setOnClickListener. isClicked marks
 * toggles started by a tap, so the state-change listener hears only those and not calls to
 * setChecked from code. setWatchLater swaps the visible view between the shine button and the seen
 * image and moves the type between 1 and 3.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.sackcentury.shinebuttonlib.ShineButton;

public class MyShineButton extends RelativeLayout {

    private ShineButton shineButton;
    private View.OnClickListener mOnClickListener;
    private BaseActivity activity;
    private View placeHolder;
    private boolean allowAuto;
    private boolean forcePremium;
    private boolean isClicked = false;
    private ImageView seen;
    private boolean mIsSeen;

    /**
     * Taken from the type attribute: 0 heart, 1 watch later, 2 folder, 3 and 4 seen; setWatchLater
     * and setChecked can change it later.
     */
    private int mType;

    public MyShineButton(Context context) {
        super(context);
    }

    public MyShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyShineButton, 0, 0);
        if (a != null) {
            // styleable indices: 0 random color, 1 button color, 2 fill color, 3 size, 4 type
            mType =  a.getInt(4, 0);
            boolean allowRandomColor = a.getBoolean(0, false);
            int btnColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.colorAccent));
            int btnFillColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.colorAccent));
            int size = a.getDimensionPixelSize(3, ViewHelper.dpToPixel(30));

            View view = inflate(getContext(), R.layout.custom_shine, this);
            shineButton = view.findViewById(R.id.shine_button);
            placeHolder = view.findViewById(R.id.placeholder);
            seen = view.findViewById(R.id.seen_placeholder);

            setForcePremium(false);

            shineButton.setBtnColor(btnColor);
            shineButton.setBtnFillColor(btnFillColor);
            shineButton.setAllowRandomColor(allowRandomColor);
            if (mType == 0)
                shineButton.setShapeResource(R.raw.heart);
            else if (mType == 1) {
                shineButton.setShapeResource(R.drawable.watch_later);
                mIsSeen = false;
            }
            else if (mType == 2)
                shineButton.setShapeResource(R.drawable.movies_folder);
            else if (mType == 3) {
                shineButton.setShapeResource(R.drawable.seen_carre);
                mIsSeen = true;
            }
            else if (mType == 4) {
                shineButton.setShapeResource(R.drawable.seen_carre);
                mIsSeen = true;
            }

            // Changes the inflated layout params in place, which is why it runs after the views
            // are found.
            shineButton.getLayoutParams().height = size;
            shineButton.getLayoutParams().width = size;

            placeHolder.setOnClickListener(v -> {
                if (SessionManager.getInstance().isLogged()) {
                    // The premium gate applies only when turning the button on; unchecking always
                    // passes. Type 2 passes the folder message id, any other type −1.
                    if (forcePremium && !shineButton.isChecked() && !checkPremium())
                        activity.canAccess(true, true, mType == 2 ? R.string.require_premium_scan : -1);
                   else if (allowAuto) {
                        // Set before toggling so the wrapped state listener forwards this one
                        // change.
                        isClicked = true;
                        setChecked(!shineButton.isChecked(), true);
                    } else {
                        if (mOnClickListener != null)
                            mOnClickListener.onClick(v);
                    }
                } else {
                    if (activity != null)
                        activity.showLoginPopup(-1, -1);
                }
            });

            // Auto-toggle is on by default once init finishes; setAllowAuto can turn it off so
            // taps reach mOnClickListener instead.
            allowAuto = true;
            a.recycle();
        }
    }

    /**
     * Only type 2 can pass: with 14 library favourites a non-premium user passes (14 < 15), and
     * with 15 they do not. Every other type returns false, so a forced-premium tap that would turn
     * it on always goes to canAccess.
     */
    private boolean checkPremium() {
        if (mType == 2)
            return ProfileManager.getInstance().isPremium() || FavoriteManager.getInstance().get(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY).size() < 15;

        return false;
    }

    public void setAllowAuto(boolean _allowAuto) {
        allowAuto = _allowAuto;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animated) {
        shineButton.setChecked(checked, animated);
        // Unchecking a seen button (type 3) turns it back into a watch-later button, showing the
        // shine button again.
        if (mType == 3 && mIsSeen && !checked) {
            setWatchLater(false);
            mType = 1;
        }
    }

    public void setOnCheckStateChangeListener(ShineButton.OnCheckedChangeListener listener) {
        // The wrapper reports a change and clears the flag only when it was raised by a tap, so
        // the next change from code stays silent.
        shineButton.setOnCheckStateChangeListener((view, checked) -> {
            if (isClicked) {
                isClicked = false;
                listener.onCheckedChanged(view, checked);
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setBaseActivity(Activity _activity) {
        if (_activity instanceof BaseActivity)
            this.activity = (BaseActivity)_activity;
    }

    public boolean isChecked() {
        return shineButton.isChecked();
    }

    public void setWatchLater(boolean isSeen) {
        // The views and the type change only on a real switch; repeating the current state just
        // rewrites mIsSeen.
        if (!isSeen) {
            if (mIsSeen) {
                seen.setVisibility(GONE);
                shineButton.setVisibility(VISIBLE);
                mType = 1;
            }
        } else {

            if (!mIsSeen) {
                seen.setVisibility(VISIBLE);
                shineButton.setVisibility(GONE);
                mType = 3;
            }
        }

        mIsSeen = isSeen;
    }

    public boolean isForcePremium() {
        return forcePremium;
    }

    public void setForcePremium(boolean forcePremium) {
        this.forcePremium = forcePremium;
    }
}
