// Stand-in for Spotlight 1.x (com.takusemba:spotlight is not served): the base of target builders;
// subclasses read the fields below in build() and return themselves from self().
package com.takusemba.spotlight.target;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

public abstract class AbstractTargetBuilder<T extends AbstractTargetBuilder<T, S>, S extends Target> {

    private final Activity activity;
    protected PointF point = new PointF(0f, 0f);
    protected Shape shape = new Circle(100f);
    protected long duration = 1000L;
    protected TimeInterpolator animation = new DecelerateInterpolator(2f);
    protected OnTargetStateChangedListener listener;

    protected AbstractTargetBuilder(Activity activity) {
        this.activity = activity;
    }

    protected abstract T self();

    public abstract S build();

    protected Activity getContext() {
        return activity;
    }

    public T setPoint(float x, float y) {
        point = new PointF(x, y);
        return self();
    }

    public T setShape(Shape shape) {
        this.shape = shape;
        return self();
    }
}
