/*
 * Changes AppBarLayout's nested-scroll handling so that a non-touch nested scroll, such as a
 * fling, is stopped once the bar can move no further that way. Both scroll callbacks run the
 * normal behavior first and then pass their vertical delta to one shared check. It stops the
 * scroll when the bar is fully expanded and the delta is negative, or fully collapsed and the
 * delta is positive.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fix NestedScrollView disable when AppBarLayout scroll
 */
public class FixAppBarBehavior extends AppBarLayout.Behavior {

    public FixAppBarBehavior() {
    }

    public FixAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // Checks the part of the scroll that the scrolling view did not consume.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        // Touch-driven scrolls are never stopped here.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currOffset = this.getTopAndBottomOffset();
            // Offset 0 means fully expanded, and minus the total scroll range means fully
            // collapsed; with a range of 300, an offset of −300 and dy=12, the scroll is stopped.
            if ((dy < 0 && currOffset == 0) || (dy > 0 && currOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
