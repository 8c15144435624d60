/*
 * Provides a base for fragments that show one of four states (loading, content, error or empty) by
 * switching the visible child of a ViewAnimator, and that can slide the host's floating action
 * button away while a list scrolls. The holder is created in onCreate, filled by setLayout, wired
 * to the retry button in onActivityCreated, and dropped in onDestroy. After onDestroy, every show
 * method does nothing. The isFabShowing flag is shared by hideFab and showFab, so each animation
 * runs once per change of state rather than once per scroll event.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.MainActivity;

public abstract class BaseLoadingFragment extends BaseFragment {

    /**
     * These are child positions inside the switcher, so the layout must order its children as
     * loading, content, error, empty.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_ERROR = 2;
    private static final int VIEW_EMPTY = 3;
    /**
     * Stays null until onCreate and again after onDestroy, which is what the null checks in the
     * show methods guard against.
     */
    protected BaseViewHolder mBaseViewHolder;
    protected boolean isFabShowing;

    public static class BaseViewHolder {
        public ViewAnimator switcher;

        protected TextView errorText;
        protected TextView emptyText;
        protected ImageView imageReload;
        protected Button retryButton;

        protected BaseViewHolder() {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseViewHolder = new BaseViewHolder();
    }

    /**
     * Subclasses must call this after onCreate, because the holder does not exist before then, and
     * before onActivityCreated, so the retry listener can be attached. An ID absent from the
     * layout leaves its field null.
     */
    protected void setLayout(View view) {
        mBaseViewHolder.switcher = view.findViewById(R.id.switcher);
        mBaseViewHolder.errorText = view.findViewById(R.id.text_reload);
        mBaseViewHolder.emptyText = view.findViewById(R.id.empty_text);
        mBaseViewHolder.retryButton = view.findViewById(R.id.reload);
        mBaseViewHolder.imageReload = view.findViewById(R.id.image_reload);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mBaseViewHolder.retryButton != null) {
            // A click on retry goes to the subclass's reload logic.
            mBaseViewHolder.retryButton.setOnClickListener(view -> BaseLoadingFragment.this.reTryLoading());
        }

        if (mBaseViewHolder.imageReload != null)
            mBaseViewHolder.imageReload.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_dark));
    }

    protected abstract void reTryLoading();

    protected boolean isLoadingShown() {
        // Requires setLayout to have bound the switcher first.
        return mBaseViewHolder.switcher.getDisplayedChild() == VIEW_LOADING;
    }

    protected void showLoading() {
        if (mBaseViewHolder != null && mBaseViewHolder.switcher != null) {
            mBaseViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        }
    }

    protected void showContent() {
        if (mBaseViewHolder != null && mBaseViewHolder.switcher != null) {
            mBaseViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
        }
    }

    protected void showError(String errorString) {
        if(mBaseViewHolder != null) {
            mBaseViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
            mBaseViewHolder.errorText.setText(errorString);
        }
    }

    protected void showEmpty(String emptyString) {
        if(mBaseViewHolder != null) {
            mBaseViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            mBaseViewHolder.emptyText.setText(emptyString);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the holder turns later show calls into no-ops.
        mBaseViewHolder = null;
    }

    /**
     * Does nothing unless a list is given and the host is MainActivity. The fab is read once here,
     * and the listener keeps using that same view.
     */
    protected void setFabHideOnScroll(RecyclerView list) {
        isFabShowing = true;
        if (list != null && getActivity() instanceof MainActivity) {
            final View fab = ((MainActivity) getActivity()).getCurrentFab();
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Scrolling down always asks to hide, and scrolling up asks only while the fab
                    // is visible. Because hideFab returns at once when isFabShowing is false, a
                    // burst of scroll events triggers just one animation.
                    if (dy > 0 || (dy < 0 && fab.isShown()))
                        hideFab(fab);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Once scrolling stops, the fab comes back.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        showFab(fab);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    private void hideFab(View fab) {
        if (isFabShowing) {
            isFabShowing = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Point size = new Point();
                getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                // The fab is moved by display height minus its current y. For example, with a 1920
                // px display and y at 1700, transY is -220, so the fab moves down 220 px and its
                // top lands on the bottom edge.
                float transY = fab.getY() - size.y;
                fab.animate().translationYBy(-transY).start();
            } else {
                // This path slides the fab out to the right. fillAfter keeps it in the hidden
                // position, but a view animation does not move the touch area, so clicks are
                // disabled when it ends.
                Animation hideAnimation = AnimationUtils.makeOutAnimation(getActivity(), true);
                hideAnimation.setFillAfter(true);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fab.setClickable(false);
                    }
                });
                fab.startAnimation(hideAnimation);
            }
        }
    }

    private void showFab(final View fab) {
        if (!isFabShowing) {
            isFabShowing = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Translation is reset to 0 rather than reversed by an amount, so the fab returns
                // to its layout position however far hideFab moved it.
                fab.animate().translationY(0).start();
            } else {
                // This path slides in from the right, mirroring the hide animation, and clicks are
                // enabled again once it ends.
                Animation showAnimation = AnimationUtils.makeInAnimation(getActivity(), false);
                showAnimation.setFillAfter(true);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fab.setClickable(true);
                    }
                });
                fab.startAnimation(showAnimation);
            }
        }
    }
}
