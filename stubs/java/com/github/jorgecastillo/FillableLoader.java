// Stand-in for FillableLoaders' FillableLoader (com.github.jorgecastillo:fillableloaders is not
// served): draws the SVG path data given to setSvgPath (commands M, L, H, V, C and Z, absolute or
// relative), first tracing its outline over the stroke duration, then filling it from the bottom
// up over the fill duration. The path is scaled from its original size (XML fl_originalWidth and
// fl_originalHeight, else its own bounds) to fit the view, centred; XML fl_strokeColor,
// fl_fillColor, fl_strokeWidth, fl_strokeDrawingDuration and fl_fillDuration set the rest.
package com.github.jorgecastillo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nothing is drawn until there is both a parsed path and a call to start(). start() runs elapsed
 * linearly from 0 to strokeDrawingDuration + fillDuration; that total is at least 1 ms. onDraw
 * turns the elapsed time into how much of each contour is traced and, once tracing is done, how
 * high the fill reaches. Durations set after start() only change how onDraw splits the run that is
 * already going.
 */
public class FillableLoader extends View {

    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private int originalWidth;
    private int originalHeight;
    private int strokeDrawingDuration;
    private int fillDuration;
    private Path path;
    private ValueAnimator animator;
    /** Milliseconds since start(); negative before it. */
    private float elapsed = -1;

    public FillableLoader(Context context) {
        this(context, null);
    }

    public FillableLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillableLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FillableLoader, defStyleAttr, 0);
        originalWidth = a.getInteger(R.styleable.FillableLoader_fl_originalWidth, 0);
        originalHeight = a.getInteger(R.styleable.FillableLoader_fl_originalHeight, 0);
        strokePaint.setColor(a.getColor(R.styleable.FillableLoader_fl_strokeColor, Color.BLACK));
        fillPaint.setColor(a.getColor(R.styleable.FillableLoader_fl_fillColor, Color.BLACK));
        strokeWidth = a.getDimension(R.styleable.FillableLoader_fl_strokeWidth, 2 * getResources().getDisplayMetrics().density);
        strokeDrawingDuration = a.getInteger(R.styleable.FillableLoader_fl_strokeDrawingDuration, 1000);
        fillDuration = a.getInteger(R.styleable.FillableLoader_fl_fillDuration, 1000);
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setSvgPath(String svgPath) {
        path = parse(svgPath);
        invalidate();
    }

    public void setStrokeDrawingDuration(int strokeDrawingDuration) {
        this.strokeDrawingDuration = strokeDrawingDuration;
    }

    public void setFillDuration(int fillDuration) {
        this.fillDuration = fillDuration;
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        final int total = Math.max(1, strokeDrawingDuration + fillDuration);
        animator = ValueAnimator.ofFloat(0f, total);
        animator.setDuration(total);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            elapsed = (float) a.getAnimatedValue();
            invalidate();
        });
        elapsed = 0;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path == null || elapsed < 0) {
            return;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float width = originalWidth > 0 ? originalWidth : bounds.right;
        float height = originalHeight > 0 ? originalHeight : bounds.bottom;
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0 || areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        float scale = Math.min(areaWidth / width, areaHeight / height);
        canvas.save();
        canvas.translate(getPaddingLeft() + (areaWidth - width * scale) / 2, getPaddingTop() + (areaHeight - height * scale) / 2);
        canvas.scale(scale, scale);
        strokePaint.setStrokeWidth(strokeWidth / scale);

        float strokeDone = strokeDrawingDuration <= 0 ? 1f : Math.min(1f, elapsed / strokeDrawingDuration);
        if (strokeDone < 1f) {
            // Each contour of the path is traced the same share of its length.
            Path traced = new Path();
            PathMeasure measure = new PathMeasure(path, false);
            do {
                measure.getSegment(0, measure.getLength() * strokeDone, traced, true);
            } while (measure.nextContour());
            canvas.drawPath(traced, strokePaint);
        } else {
            float fillDone = fillDuration <= 0 ? 1f : Math.min(1f, (elapsed - strokeDrawingDuration) / fillDuration);
            canvas.save();
            canvas.clipRect(0, height * (1f - fillDone), width, height);
            canvas.drawPath(path, fillPaint);
            canvas.restore();
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
    }

    /** Reads SVG path data; numbers after a command repeat it (after M, as L). */
    static Path parse(String data) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(data);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            boolean relative = Character.isLowerCase(command);
            float baseX = relative ? x : 0;
            float baseY = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = baseX + number(tokens, i);
                    y = baseY + number(tokens, i + 1);
                    i += 2;
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = baseX + number(tokens, i);
                    y = baseY + number(tokens, i + 1);
                    i += 2;
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = baseX + number(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = baseY + number(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.cubicTo(baseX + number(tokens, i), baseY + number(tokens, i + 1),
                            baseX + number(tokens, i + 2), baseY + number(tokens, i + 3),
                            baseX + number(tokens, i + 4), baseY + number(tokens, i + 5));
                    x = baseX + number(tokens, i + 4);
                    y = baseY + number(tokens, i + 5);
                    i += 6;
                    break;
                default:
                    // Numbers of a command this reader doesn't draw are passed over.
                    i++;
            }
        }
        return path;
    }

    private static float number(List<String> tokens, int index) {
        return index < tokens.size() ? Float.parseFloat(tokens.get(index)) : 0f;
    }
}
