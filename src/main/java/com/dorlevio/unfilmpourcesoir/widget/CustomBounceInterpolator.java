/*
 * Interpolator for a damped bounce that settles at 1, computing 1 −
 * e^(−t/amplitude)·cos(frequency·t); at t=0 this gives 1 − 1·1 = 0.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.view.animation.Interpolator;

public class CustomBounceInterpolator  implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public CustomBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // A larger amplitude slows the decay, so the swings around 1 last longer.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
