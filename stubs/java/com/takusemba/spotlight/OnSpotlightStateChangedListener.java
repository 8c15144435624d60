// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): told when the whole overlay
// appears and when it is gone.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
