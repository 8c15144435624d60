/*
 * Adds nothing to NestedScrollView: its three constructors pass their arguments to the matching
 * superclass ones, so the view can be built in code or inflated from XML layouts.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The detail screen's scroll container.
 */
public class CustomNestedScrollView extends NestedScrollView {

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
