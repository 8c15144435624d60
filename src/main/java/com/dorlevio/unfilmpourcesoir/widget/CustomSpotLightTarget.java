/*
 * Builds spotlight targets whose overlay is inflated from the app's spotlight_overlay layout,
 * showing a title, a description and next and close buttons. The Builder collects the text and the
 * two click listeners. build then inflates the overlay, fills it in, wires the listeners and
 * places the text container on whichever side of the spotlighted point has more screen space. The
 * finished target keeps the next and close views so callers can reach them after building.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorlevio.unfilmpourcesoir.R;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Shape;
import com.takusemba.spotlight.target.AbstractTargetBuilder;
import com.takusemba.spotlight.target.Target;

public class CustomSpotLightTarget extends Target {

    /**
     * Both views are found inside this target's overlay during build and are handed in by the
     * constructor.
     */
    View next;
    View close;

    private CustomSpotLightTarget(@NonNull Shape shape,
                                  @NonNull PointF point,
                                  @NonNull View overlay,
                                  long duration,
                                  @NonNull TimeInterpolator animation,
                                  @Nullable OnTargetStateChangedListener listener,
                                  @NonNull View next,
                                  @NonNull View close) {
        super(shape, point, overlay, duration, animation, listener);
        this.next = next;
        this.close = close;
    }


    public View getNext() {
        return next;
    }

    public View getClose() {
        return close;
    }


    public static class Builder extends
            AbstractTargetBuilder<Builder, CustomSpotLightTarget> {

        private static final int ABOVE_SPOTLIGHT = 0;
        private static final int BELOW_SPOTLIGHT = 1;

        private CharSequence title;
        private CharSequence description;

        /**
         * Overwritten on each build, so a builder that is reused points at the views of the latest
         * overlay.
         */
        View next;
        View close;
        View.OnClickListener mOnNextClicked;
        View.OnClickListener mOnCloseClicked;

        public Builder(@NonNull Activity activity) {
            super(activity);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setOnClose(View.OnClickListener onCloseClicked) {
            mOnCloseClicked = onCloseClicked;
            return this;
        }

        public Builder setOnNextClicked(View.OnClickListener nextClicked) {
            mOnNextClicked = nextClicked;
            return this;
        }

        @Override
        public CustomSpotLightTarget build() {
            LayoutInflater inflater = getContext().getLayoutInflater();

            // inflate gets the custom overlay
            final View overlay = inflater.inflate(R.layout.spotlight_overlay, null);

            TextView title = overlay.findViewById(R.id.title);
            title.setText(this.title);

            TextView description = overlay.findViewById(R.id.description);
            description.setText(this.description);

            next = overlay.findViewById(R.id.next_target);
            close = overlay.findViewById(R.id.close_spotlight);

            // The listeners are taken as they stand when build runs, so setOnNextClicked and
            // setOnClose must be called before it; a listener never set stays null here.
            next.setOnClickListener(mOnNextClicked);
            close.setOnClickListener(mOnCloseClicked);

            // Uses the point and shape held by the base builder, so these must be set before
            // build.
            calculatePosition(point, shape, overlay);

            return new CustomSpotLightTarget(shape, point, overlay, duration, animation, listener, next, close);
        }

        /**
         * Places the text container relative to the spotlight's centre, in pixels, with a 100 px
         * gap from the shape's edge and 100 px side padding.
         */
        private void calculatePosition(final PointF point, final Shape shape, final View view) {
            float[] percent = new float[2];
            Point screen = new Point();
            ((WindowManager)view.getContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);

            // percent[0] is the share of the screen height above the point and percent[1] the
            // share below; together they make 1.
            percent[0] = point.y / (float)screen.y;
            percent[1] = (screen.y - point.y) / (float)screen.y;


            LinearLayout layout = view.findViewById(R.id.container);
            layout.setPadding(100, 0, 100, 0);
            // With a 2000 px screen and the point at y=1400, 0.7 > 0.3, so the container goes
            // above; at y=1000 both are 0.5 and it goes below.
            int where = percent[0] > percent[1] ? ABOVE_SPOTLIGHT : BELOW_SPOTLIGHT;
            switch (where) {
                case BELOW_SPOTLIGHT:
                    // Below needs only the point and the shape: the container's top sits half the
                    // shape height plus 100 px under the centre.
                    layout.setY((int)(point.y + shape.getHeight() / 2 + 100f));
                    break;
                case ABOVE_SPOTLIGHT:
                    // Above the shape, the container's own height is needed, and it is only known
                    // after layout. The listener joins the window's observer once the overlay is
                    // shown, and removes itself after its first pass, which places the container.
                    layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            layout.setY(point.y - shape.getHeight() / 2 - 100f - layout.getHeight());
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    break;
            }
        }

        /**
         * Gives the generic base builder's setters this Builder as their return type, so they
         * chain with setTitle and the rest.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }

}
