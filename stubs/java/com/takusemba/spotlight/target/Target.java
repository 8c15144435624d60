// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): one step of the tour, a hole
// of a shape at a point with the overlay view shown while it is open.
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;

public class Target {

    private final Shape shape;
    private final PointF point;
    private final View overlay;
    private final long duration;
    private final TimeInterpolator animation;
    private final OnTargetStateChangedListener listener;

    public Target(Shape shape, PointF point, View overlay, long duration, TimeInterpolator animation,
                  OnTargetStateChangedListener listener) {
        this.shape = shape;
        this.point = point;
        this.overlay = overlay;
        this.duration = duration;
        this.animation = animation;
        this.listener = listener;
    }

    public Shape getShape() {
        return shape;
    }

    public PointF getPoint() {
        return point;
    }

    public View getOverlay() {
        return overlay;
    }

    public long getDuration() {
        return duration;
    }

    public TimeInterpolator getAnimation() {
        return animation;
    }

    public OnTargetStateChangedListener getListener() {
        return listener;
    }
}
