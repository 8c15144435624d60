// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): told when one target's hole
// opens and when it closes.
package com.takusemba.spotlight;

import com.takusemba.spotlight.target.Target;

public interface OnTargetStateChangedListener {
    void onStarted(Target target);

    void onEnded(Target target);
}
