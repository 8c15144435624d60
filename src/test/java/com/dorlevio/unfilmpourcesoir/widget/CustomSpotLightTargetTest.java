/*
 * Places a tutorial target three quarters of the way down the search screen and checks that
 * CustomSpotLightTarget lays out its text fully above that point. The spotlight is then closed,
 * and the test checks that a later layout of the window no longer moves the text.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dorlevio.unfilmpourcesoir.AppTestRunner;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.SearchActivity;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Issue 22: the tutorial's text above a target low on the screen. */
@RunWith(AppTestRunner.class)
public class CustomSpotLightTargetTest {

    @Test
    public void textAboveALowTargetIsPlacedAndLeavesTheWindowWithTheOverlay() {
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // For example, a decor height of 1000 puts the target at y = 750.
        float y = activity.getWindow().getDecorView().getHeight() * 0.75f;
        CustomSpotLightTarget target = new CustomSpotLightTarget.Builder(activity)
                .setPoint(100, y).setShape(new Circle(100)).setTitle("Search").setDescription("Find a film").build();
        Spotlight spotlight = Spotlight.with(activity).setTargets(target);
        spotlight.start();
        // A second of looper time lets the spotlight open and lay out before the text is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View text = target.getOverlay().findViewById(R.id.container);
        // The text must have a height, and its bottom edge, y plus height, must lie above the
        // target's y.
        assertTrue(text.getHeight() > 0 && text.getY() + text.getHeight() < y);

        spotlight.closeSpotlight();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The text is moved by hand and the window laid out again; the assert then requires that
        // nothing repositions it after the spotlight has closed.
        text.setY(0);
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, text.getY(), 0f);
    }
}
