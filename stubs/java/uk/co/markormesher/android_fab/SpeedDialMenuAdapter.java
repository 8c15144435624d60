// Stand-in for android-fab's SpeedDialMenuAdapter (uk.co.markormesher:android-fab is not served):
// supplies the speed-dial items when the menu opens and handles a tap on one; returning true from
// onMenuItemClick closes the menu.
package uk.co.markormesher.android_fab;

import android.content.Context;

public abstract class SpeedDialMenuAdapter {

    public abstract int getCount();

    public abstract SpeedDialMenuItem getMenuItem(Context context, int position);

    public boolean onMenuItemClick(int position) {
        return true;
    }
}
