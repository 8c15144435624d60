// Stand-in for FabulousFilter's AAH_FabulousFragment (com.allattentionhere:fabulousfilter is not
// served): a bottom-sheet dialog fragment. A subclass builds its content in setupDialog, hands it
// over with setMainContentView (and the main, static and pager views) and then calls
// super.setupDialog. The sheet opens at the peek height; the static view stays at the bottom of
// the screen however far the sheet is pulled; the view tagged "aah_fab" (inside the one tagged
// "aah_fl") takes the parent FAB's icon and colour and shrinks away while the main view fades in,
// and the reverse on closeFilter, which then dismisses; the animation listener hears both.
package com.allattentionhere.fabulousfilter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AAH_FabulousFragment extends BottomSheetDialogFragment {

    public interface AnimationListener {
        void onOpenAnimationStart();

        void onOpenAnimationEnd();

        void onCloseAnimationStart();

        void onCloseAnimationEnd();
    }

    private int animationDuration = 500;
    private int peekHeight = 400;
    private View viewgroupStatic;
    private ViewPager viewPager;
    private View viewMain;
    private View mainContentView;
    private FloatingActionButton parentFab;
    private AnimationListener animationListener;
    private View sheet;
    private boolean closing;

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /** In dp. */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setViewgroupStatic(View viewgroupStatic) {
        this.viewgroupStatic = viewgroupStatic;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setViewMain(View viewMain) {
        this.viewMain = viewMain;
    }

    public void setMainContentView(View mainContentView) {
        this.mainContentView = mainContentView;
    }

    public void setParentFab(FloatingActionButton parentFab) {
        this.parentFab = parentFab;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        if (mainContentView == null) {
            return;
        }
        dialog.setContentView(mainContentView);
        sheet = (View) mainContentView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        behavior.setPeekHeight((int) (peekHeight * getResources().getDisplayMetrics().density));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
                pinStaticView();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                pinStaticView();
            }
        });
        sheet.getViewTreeObserver().addOnGlobalLayoutListener(this::pinStaticView);
        if (viewPager != null) {
            // The sheet looks again for the list to scroll when another page shows.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    sheet.requestLayout();
                }
            });
        }

        View fab = mainContentView.findViewWithTag("aah_fab");
        if (fab instanceof ImageView && parentFab != null) {
            ((ImageView) fab).setImageDrawable(parentFab.getDrawable());
            ViewCompat.setBackgroundTintList(fab, parentFab.getBackgroundTintList());
        }
        if (viewMain != null) {
            viewMain.setAlpha(0f);
        }
        dialog.setOnShowListener(d -> animate(true));
    }

    /**
     * Runs the closing animation, then dismisses the sheet. The result is the subclass's own
     * business; nothing here reads it.
     */
    public void closeFilter(Object result) {
        if (closing) {
            return;
        }
        closing = true;
        animate(false);
    }

    /** Keeps the static view's bottom on the screen's bottom while the sheet is partly below. */
    private void pinStaticView() {
        if (viewgroupStatic == null || sheet == null || sheet.getParent() == null) {
            return;
        }
        int hidden = sheet.getBottom() - ((View) sheet.getParent()).getHeight();
        viewgroupStatic.setTranslationY(-Math.max(0, hidden));
    }

    private void animate(final boolean open) {
        if (animationListener != null) {
            if (open) {
                animationListener.onOpenAnimationStart();
            } else {
                animationListener.onCloseAnimationStart();
            }
        }
        View fab = mainContentView == null ? null : mainContentView.findViewWithTag("aah_fab");
        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
            fab.animate().scaleX(open ? 0f : 1f).scaleY(open ? 0f : 1f).setDuration(animationDuration).start();
        }
        Runnable end = () -> {
            if (animationListener != null) {
                if (open) {
                    animationListener.onOpenAnimationEnd();
                } else {
                    animationListener.onCloseAnimationEnd();
                }
            }
            if (!open) {
                dismissAllowingStateLoss();
            }
        };
        if (viewMain == null) {
            end.run();
            return;
        }
        viewMain.animate().alpha(open ? 1f : 0f).setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        end.run();
                    }
                }).start();
    }
}
