/*
 * Builds a blurred copy of a view. with makes a fresh instance, capture stores the view, and into
 * draws the view into a small bitmap. into then runs one horizontal and one vertical pass over the
 * pixels and shows the result cropped to fill the ImageView. into must come after the view has
 * been laid out.
 */
package com.nornenix.ebook.app.widget.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs what a view shows into an ImageView: Blurry.with(ctx).capture(view).into(image).
 * The capture is drawn at 1/8 size and box-blurred, so scaling it back up smooths it further.
 */
public class Blurry {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;
    private View source;

    public static Blurry with(Context context) {
        return new Blurry();
    }

    public Blurry capture(View view) {
        source = view;
        return this;
    }

    public void into(ImageView target) {
        // A null source, or one not yet measured, leaves the ImageView untouched.
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) return;
        // The minimum of 1 keeps the bitmap valid for views under 8 pixels; 400 by 240 becomes 50
        // by 30.
        int w = Math.max(1, source.getWidth() / SCALE), h = Math.max(1, source.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        source.draw(canvas);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, true);
        boxBlur(pixels, w, h, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        target.setImageBitmap(bitmap);
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] px, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] out = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window reaches RADIUS on each side, clipped at the line ends, so n is 5
                // inside and 3 at the first pixel.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    int c = px[horizontal ? l * w + k : k * w + l];
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                }
                out[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
            // Results wait in out until the whole line is done, so each neighbour is read before
            // it is blurred.
            for (int i = 0; i < len; i++) px[horizontal ? l * w + i : i * w + l] = out[i];
        }
    }
}
