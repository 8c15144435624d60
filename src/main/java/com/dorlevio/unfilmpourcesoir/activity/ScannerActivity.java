/*
 * Polls the camera for a barcode while the screen is in the foreground and hands the first decoded
 * text back to the caller. onResume posts the scan runnable on a main-thread handler; each run
 * captures one frame, tries to decode it with ZXing, and either finishes with RESULT_OK or reposts
 * itself FRAME_DELAY ms later. onPause removes the pending run, so nothing is captured while the
 * activity is hidden. The one MultiFormatReader is shared by all runs and reset after every
 * attempt.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlevio.unfilmpourcesoir.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import stubdevice.Camera;

/**
 * Reads a barcode with the camera and returns it as the "SCAN_RESULT" extra. Back cancels.
 */
public class ScannerActivity extends AppCompatActivity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    /**
     * Milliseconds between two capture attempts, so about two frames a second are tried.
     */
    private static final int FRAME_DELAY = 500;

    private final Handler mHandler = new Handler();
    private final MultiFormatReader mReader = new MultiFormatReader();

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            String barCode = decode(Camera.capture());
            if (barCode != null) {
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, barCode));
                finish();
            } else {
                // No code in this frame, so try again later; the loop ends only on a successful
                // decode or when onPause removes it.
                mHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText(R.string.scan_hint);
        setContentView(hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mScan);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending retry so capturing stops while paused; onResume starts the loop
        // again.
        mHandler.removeCallbacks(mScan);
    }

    private String decode(Camera.Frame frame) {
        if (frame == null) {
            return null;
        }
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.width, frame.height, frame.pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            // Null tells the runnable to schedule another attempt.
            return null;
        } finally {
            // Runs after success and failure alike, so the next frame is decoded from a fresh
            // reader state.
            mReader.reset();
        }
    }
}
