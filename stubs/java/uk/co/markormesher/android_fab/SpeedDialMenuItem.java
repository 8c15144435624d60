// Stand-in for android-fab's SpeedDialMenuItem (uk.co.markormesher:android-fab is not served): one
// speed-dial entry, an icon (its own copy, so tinting it leaves the resource alone) and a label.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SpeedDialMenuItem {

    private final Drawable icon;
    private final String label;

    public SpeedDialMenuItem(Context context, int iconRes, String label) {
        this.icon = ContextCompat.getDrawable(context, iconRes).mutate();
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
