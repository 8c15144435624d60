/*
 * Extends the library's range seek bar without changing its behaviour; the three constructors pass
 * straight through, so it can be built in code or inflated from XML with attributes and a style.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

/**
 * The filter sheet's year range bar.
 */
public class CrystalRangeSeekbarCustom extends CrystalRangeSeekbar {

    public CrystalRangeSeekbarCustom(Context context) {
        super(context);
    }

    public CrystalRangeSeekbarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrystalRangeSeekbarCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
