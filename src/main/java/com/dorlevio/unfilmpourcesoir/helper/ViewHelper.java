/*
 * Converts between dp, sp and pixels, reads the display size, hides the soft keyboard and detects
 * truncated text. The unit and screen-size methods other than convertDpToPixel read their metrics
 * through the Application singleton's context, so that instance must already exist.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.application.Application;

public class ViewHelper
{
    // Set flag for android pre 3.0
    public static final boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    public static int dpToPixel(int dp) {
        // applyDimension multiplies by density and the cast truncates: 3 dp at density 2.625 is
        // 7.875, which becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, Application.getInstance().getApplicationContext().getResources().getDisplayMetrics());
    }

    public static int pixelsToDp(int pixels) {
        return (int) ((float) pixels / Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative values to the nearest integer, where
     * pixelsToDp truncates.
     */
    public static int pixelsToSp(int pixels) {
        return (int) (((float) pixels / Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity) + 0.5);
    }

    public static int spToPixel(int sp) {
        // For example, 14 sp at scaled density 2.625 is 36.75; adding 0.5 gives 37.25, so the
        // result is 37.
        return (int) (((float) sp * Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().scaledDensity) + 0.5);
    }

    public static int convertDpToPixel(float dp){
        // Uses system resources rather than the app's. 160 dpi is the dp baseline, so 1.5 dp at
        // 480 dpi is 4.5, which Math.round turns into 5.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp *  (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    public static int getScreenWidth(){
        int screenWidth;
        WindowManager wm = (WindowManager) Application.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        final Point point = new Point();
        // Display.getSize reports the area available to the app, which can be smaller than the
        // physical panel.
        display.getSize(point);
        screenWidth = point.x;

        return screenWidth;
    }

    public static int getScreenHeight(){
        int screenHeight;
        WindowManager wm = (WindowManager) Application.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        final Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;

        return screenHeight;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view, a new view stands in, so getWindowToken is never called on null.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    public static boolean isEllipsed(TextView textView){
        boolean isEllipsized  = false;
        if (textView != null){
            Layout layout = textView.getLayout();

            if (layout != null)
            {
                int lines = layout.getLineCount();

                // Only the last line is checked, and a TextView that has not been laid out yet has
                // no Layout, so it reports false.
                if (lines > 0)
                    if (layout.getEllipsisCount(lines - 1) > 0)
                        isEllipsized = true;
            }
        }
        return isEllipsized;
    }
}
