// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): the shape of the hole cut in
// the overlay around a target.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    /**
     * Draws the shape centred on point, scaled by value (0 closed, 1 fully open).
     */
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    int getHeight();

    int getWidth();
}
