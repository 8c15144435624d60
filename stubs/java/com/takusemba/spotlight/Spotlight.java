// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): lays a coloured overlay on
// the activity's window and opens a hole over each target in turn, showing the target's own
// overlay view, until the last target is closed or the whole spotlight is.
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayDeque;
import java.util.Arrays;

public class Spotlight {

    private final Activity activity;
    private final ArrayDeque<Target> targets = new ArrayDeque<>();
    private int overlayColor = Color.argb(204, 0, 0, 0);
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;

    private SpotlightView view;
    private ValueAnimator targetAnimator;
    private boolean closingTarget;
    private boolean finishing;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Fades the overlay in over the window, then opens the first target.
     */
    public void start() {
        if (view != null || targets.isEmpty()) {
            return;
        }
        view = new SpotlightView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f);
        fade.setDuration(duration);
        fade.setInterpolator(animation);
        fade.addUpdateListener(a -> view.setAlpha((float) a.getAnimatedValue()));
        view.setAlpha(0f);
        fade.start();
        if (listener != null) {
            listener.onStarted();
        }
        openTarget(targets.peek());
    }

    /**
     * Closes the hole of the target on screen; the next target opens, or the spotlight ends after
     * the last one.
     */
    public void closeCurrentTarget() {
        if (view == null || finishing || closingTarget || targets.isEmpty()) {
            return;
        }
        closingTarget = true;
        final Target target = targets.peek();
        animateTarget(target, 1f, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                closingTarget = false;
                endTarget(target);
                targets.poll();
                if (targets.isEmpty()) {
                    finish();
                } else {
                    openTarget(targets.peek());
                }
            }
        });
    }

    /**
     * Ends the whole spotlight, whichever target is showing.
     */
    public void closeSpotlight() {
        if (view == null || finishing) {
            return;
        }
        if (targetAnimator != null) {
            targetAnimator.removeAllListeners();
            targetAnimator.cancel();
        }
        closingTarget = false;
        Target target = targets.peek();
        if (target != null) {
            endTarget(target);
        }
        targets.clear();
        finish();
    }

    private void openTarget(Target target) {
        view.target = target;
        view.addView(target.getOverlay(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animateTarget(target, 0f, 1f, null);
        if (target.getListener() != null) {
            target.getListener().onStarted(target);
        }
    }

    private void endTarget(Target target) {
        view.removeView(target.getOverlay());
        view.target = null;
        view.invalidate();
        if (target.getListener() != null) {
            target.getListener().onEnded(target);
        }
    }

    private void animateTarget(Target target, float from, float to, Animator.AnimatorListener end) {
        targetAnimator = ValueAnimator.ofFloat(from, to);
        targetAnimator.setDuration(target.getDuration());
        targetAnimator.setInterpolator(target.getAnimation());
        targetAnimator.addUpdateListener(a -> {
            view.progress = (float) a.getAnimatedValue();
            view.invalidate();
        });
        if (end != null) {
            targetAnimator.addListener(end);
        }
        targetAnimator.start();
    }

    private void finish() {
        finishing = true;
        ValueAnimator fade = ValueAnimator.ofFloat(view.getAlpha(), 0f);
        fade.setDuration(duration);
        fade.setInterpolator(animation);
        fade.addUpdateListener(a -> view.setAlpha((float) a.getAnimatedValue()));
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ((ViewGroup) view.getParent()).removeView(view);
                view = null;
                finishing = false;
                if (listener != null) {
                    listener.onEnded();
                }
            }
        });
        fade.start();
    }

    /**
     * The overlay: the colour everywhere but in the current target's hole, the target's overlay
     * view on top. It takes every touch, so the screen below can't be used while it shows.
     */
    private class SpotlightView extends FrameLayout {

        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Target target;
        float progress;

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(overlayColor);
            if (target != null) {
                target.getShape().draw(canvas, target.getPoint(), progress, holePaint);
            }
            canvas.restoreToCount(save);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && closedOnTouchedOutside) {
                closeCurrentTarget();
            }
            return true;
        }
    }
}
