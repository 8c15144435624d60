package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list whose items grow as they near the centre, so the centred avatar stands out.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    private static final float SHRINK_AMOUNT = 0.4f;
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        processScale();
    }

    /**
     * Scales each child by its distance to the centre: 1 at the centre, down to 1 - SHRINK_AMOUNT.
     */
    public void processScale() {
        float midpoint = getWidth() / 2.f;
        float d1 = SHRINK_DISTANCE * midpoint;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
            float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
            float scale = 1 - SHRINK_AMOUNT * d / d1;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
