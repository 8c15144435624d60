// Stand-in for drawerbehavior's AdvanceDrawerLayout (com.infideap.drawerbehavior is not served): a
// DrawerLayout that, while a drawer slides open, shrinks the content view to the scale set for
// that drawer's side, moves it along beside the drawer and raises it by the elevation set.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class AdvanceDrawerLayout extends DrawerLayout {

    /** Scale and elevation by absolute side (Gravity.LEFT or Gravity.RIGHT). */
    private final SparseArray<float[]> settings = new SparseArray<>();

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                follow(drawerView, slideOffset);
            }
        });
    }

    public void setViewScale(int gravity, float percentage) {
        setting(gravity)[0] = percentage;
    }

    public void setViewElevation(int gravity, float elevation) {
        setting(gravity)[1] = elevation;
    }

    private int side(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private float[] setting(int gravity) {
        int side = side(gravity);
        float[] setting = settings.get(side);
        if (setting == null) {
            setting = new float[]{1f, 0f};
            settings.put(side, setting);
        }
        return setting;
    }

    private void follow(View drawerView, float offset) {
        int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
        float[] setting = setting(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View content = getChildAt(i);
            if (((LayoutParams) content.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                continue;
            }
            float scale = 1f - (1f - setting[0]) * offset;
            content.setScaleX(scale);
            content.setScaleY(scale);
            // The shrunk content keeps its edge against the drawer's.
            float shift = drawerView.getWidth() * offset - content.getWidth() * (1f - scale) / 2f;
            content.setTranslationX(side(gravity) == Gravity.LEFT ? shift : -shift);
            ViewCompat.setElevation(content, setting[1] * offset);
        }
    }
}
