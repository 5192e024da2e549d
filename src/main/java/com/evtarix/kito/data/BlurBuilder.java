package com.evtarix.kito.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Holds a blurred snapshot of the screen that opens AddNewUserActivity, which shows it as its background.
 * The blur is a downscale and upscale with filtering.
 */
public class BlurBuilder {

    private static final int SCALE_DOWN = 8;
    private static BlurBuilder blurBuilder = null;
    private Bitmap blurredBitmap = null;

    public static BlurBuilder getInstance() {
        if (blurBuilder == null) {
            blurBuilder = new BlurBuilder();
        }
        return blurBuilder;
    }

    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    /**
     * Takes the blurred snapshot of the view; a view not laid out yet leaves no snapshot.
     */
    public void blur(View view) {
        blurredBitmap = null;
        int width = view.getWidth(), height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));
        Bitmap small = Bitmap.createScaledBitmap(snapshot, Math.max(1, width / SCALE_DOWN), Math.max(1, height / SCALE_DOWN), true);
        blurredBitmap = Bitmap.createScaledBitmap(small, width, height, true);
    }
}
