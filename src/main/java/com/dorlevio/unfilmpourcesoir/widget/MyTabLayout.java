/*
 * A TabLayout that passes scroll changes and tab selections (as positions) on to small listener
 * interfaces. Events go through only while hasOwnFocus holds: the view is shown, VISIBLE, and its
 * top on screen is at or below maxY.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public OnScrollChangedListener mOnScrollChangedListener;
    public OnTabSelectedListener mOnTabSelectedListener;

    /**
     * Screen y limit for the top edge; it is 0 until set, so any view whose top is on screen
     * passes.
     */
    private int maxY;

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangedListener != null && hasOwnFocus())
            mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnTabSelectedListener(final OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
        // Calls TabLayout's own listener setter with an adapter that turns each selected Tab into
        // its position; reselection and unselection are ignored.
        setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mOnTabSelectedListener != null && hasOwnFocus())
                    mOnTabSelectedListener.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int _maxY) {
        maxY = _maxY;
    }

    public boolean hasOwnFocus() {
        int[] coordinate = new int[2];
        getLocationOnScreen(coordinate);

        // getLocationOnScreen fills [x, y]. With maxY=200 and a top at y=180, the check fails and
        // events are dropped.
        return isShown() && getVisibility() == VISIBLE && coordinate[1] >= maxY;
    }
}
