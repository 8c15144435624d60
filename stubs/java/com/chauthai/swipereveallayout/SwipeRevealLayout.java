// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout is not served): its first child is
// the secondary view, laid at the drag edge (attribute dragEdge: left, the default, or right),
// and its second child the main view on top; a horizontal swipe on the main view, or open(),
// slides the main view aside to reveal the secondary one, and close() slides it back.
package com.chauthai.swipereveallayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends FrameLayout {

    static final int DRAG_EDGE_LEFT = 1;

    interface StateListener {
        void onStateChanged(boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private int dragEdge = DRAG_EDGE_LEFT;
    private boolean opened;
    private int mainBaseLeft;
    private int mainOffset;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout);
            dragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_LEFT);
            a.recycle();
        }
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void open(boolean animated) {
        move(true, animated);
    }

    public void close(boolean animated) {
        move(false, animated);
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private void move(boolean open, boolean animated) {
        opened = open;
        int target = open ? openOffset() : 0;
        if (animated && getChildCount() >= 2 && getWidth() > 0) {
            dragHelper.smoothSlideViewTo(getMainView(), mainBaseLeft + target, getMainView().getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            if (getChildCount() >= 2) {
                getMainView().offsetLeftAndRight(target - mainOffset);
            }
            mainOffset = target;
            requestLayout();
            report();
        }
    }

    private void report() {
        if (stateListener != null) {
            stateListener.onStateChanged(opened);
        }
    }

    private View getMainView() {
        return getChildAt(1);
    }

    /** How far the main view moves when open: the secondary view's width, towards the far edge. */
    private int openOffset() {
        if (getChildCount() < 2) {
            return 0;
        }
        int width = getChildAt(0).getWidth();
        // Any dragEdge value other than left counts as right in this stub; the library also
        // supports top and bottom edges, sliding the main view vertically, which
        // clampViewPositionVertical rules out here.
        return dragEdge == DRAG_EDGE_LEFT ? width : -width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        // The secondary view stays fixed at its edge, as in the library's normal mode; the
        // library's same_level mode, which moves the secondary view along with the main one, has
        // no counterpart here.
        View secondary = getChildAt(0);
        if (dragEdge == DRAG_EDGE_LEFT) {
            secondary.offsetLeftAndRight(getPaddingLeft() - secondary.getLeft());
        } else {
            secondary.offsetLeftAndRight(getWidth() - getPaddingRight() - secondary.getRight());
        }
        View main = getMainView();
        mainBaseLeft = main.getLeft();
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mainOffset = opened ? openOffset() : 0;
        }
        main.offsetLeftAndRight(mainOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return getChildCount() >= 2 && child == getMainView();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int open = mainBaseLeft + openOffset();
            return Math.max(Math.min(mainBaseLeft, open), Math.min(Math.max(mainBaseLeft, open), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return Math.abs(openOffset());
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - mainBaseLeft;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int open = openOffset();
            // A fling decides; otherwise the half-way mark does.
            boolean towardsOpen = Math.signum(xvel) == Math.signum(open) && xvel != 0;
            boolean towardsClose = xvel != 0 && !towardsOpen;
            opened = towardsOpen || (!towardsClose && Math.abs(mainOffset) > Math.abs(open) / 2);
            dragHelper.settleCapturedViewAt(mainBaseLeft + (opened ? open : 0), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                report();
            }
        }
    }
}
