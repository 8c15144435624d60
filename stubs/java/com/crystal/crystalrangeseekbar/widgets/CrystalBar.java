// Part of the crystalrangeseekbar stand-in (com.crystal:crystalrangeseekbar is not served): the
// bar that CrystalSeekbar (one thumb) and CrystalRangeSeekbar (two thumbs) share. It draws the
// bar, the highlighted part and the thumbs, moves the nearest thumb under the finger, snaps values
// to the steps, and reads the XML attributes min_value, max_value, steps, bar_color,
// bar_highlight_color and thumb_color.
package com.crystal.crystalrangeseekbar.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.R;

abstract class CrystalBar extends View {

    float minValue;
    float maxValue;
    float minStartValue;
    float maxStartValue;
    float selectedMin;
    float selectedMax;
    private final float steps;
    private final boolean range;
    private final int barColor;
    private final int highlightColor;
    private final int thumbColor;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The thumb being dragged: 0 the min thumb, 1 the max thumb, -1 none. */
    private int dragging = -1;

    CrystalBar(Context context, AttributeSet attrs, int defStyleAttr, boolean range) {
        super(context, attrs, defStyleAttr);
        this.range = range;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrystalSeekbar, defStyleAttr, 0);
        minValue = a.getFloat(R.styleable.CrystalSeekbar_min_value, 0f);
        maxValue = a.getFloat(R.styleable.CrystalSeekbar_max_value, 100f);
        // With no steps attribute, values snap to whole numbers in this stub, because the default
        // is 1; the library's default is no step, so values there move freely.
        steps = Math.max(a.getFloat(R.styleable.CrystalSeekbar_steps, 1f), 0f);
        barColor = a.getColor(R.styleable.CrystalSeekbar_bar_color, Color.LTGRAY);
        highlightColor = a.getColor(R.styleable.CrystalSeekbar_bar_highlight_color, Color.DKGRAY);
        thumbColor = a.getColor(R.styleable.CrystalSeekbar_thumb_color, Color.BLACK);
        a.recycle();
        // The start values come only from the setters in this stub; the library also reads
        // min_start_value and max_start_value from XML, and this stub ignores those attributes.
        minStartValue = minValue;
        maxStartValue = maxValue;
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        applyValues();
    }

    abstract void notifyListener();

    /** Selects the start values, kept within min and max and on a step, and tells the listener. */
    void applyValues() {
        selectedMin = snap(minStartValue);
        selectedMax = range ? Math.max(selectedMin, snap(maxStartValue)) : selectedMin;
        invalidate();
        notifyListener();
    }

    /** Whole values come out as Integer (a year shows as 2010), others as Float. */
    static Number number(float value) {
        if (value == Math.rint(value)) {
            return (int) value;
        }
        return value;
    }

    private float snap(float value) {
        float v = Math.max(minValue, Math.min(maxValue, value));
        if (steps > 0) {
            v = minValue + Math.round((v - minValue) / steps) * steps;
        }
        return Math.min(v, maxValue);
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        return barLeft() + (span == 0 ? 0 : (value - minValue) / span * (barRight() - barLeft()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(barColor);
        canvas.drawLine(barLeft(), y, barRight(), y, paint);
        paint.setColor(highlightColor);
        canvas.drawLine(range ? xOf(selectedMin) : barLeft(), y, xOf(selectedMax), y, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(xOf(selectedMin), y, thumbRadius, paint);
        if (range) {
            canvas.drawCircle(xOf(selectedMax), y, thumbRadius, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb moves; of two thumbs on one spot, the one on the finger's side.
                float toMin = Math.abs(x - xOf(selectedMin));
                float toMax = Math.abs(x - xOf(selectedMax));
                dragging = range && (toMax < toMin || (toMax == toMin && x > xOf(selectedMax))) ? 1 : 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        if (dragging < 0 || barRight() <= barLeft()) {
            return;
        }
        float value = snap(minValue + (x - barLeft()) / (barRight() - barLeft()) * (maxValue - minValue));
        float oldMin = selectedMin;
        float oldMax = selectedMax;
        if (!range) {
            selectedMin = selectedMax = value;
        } else if (dragging == 0) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        if (oldMin != selectedMin || oldMax != selectedMax) {
            invalidate();
            notifyListener();
        }
    }
}
