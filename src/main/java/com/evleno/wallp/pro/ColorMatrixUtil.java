/*
 * Turns three slider values, each from 0 to 20, into one colour filter for the wallpaper screen.
 * The saturation, brightness and hue steps are built as separate colour matrices and chained in
 * that order with postConcat, so each later step acts on the output of the one before it. The
 * result is wrapped in a ColorMatrixColorFilter for a Paint or view to apply.
 */
package com.evleno.wallp.pro;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the wallpaper screen's colour filter. Each channel runs from 0 to 20 with 10 as neutral,
 * so (10, 10, 10) leaves every pixel as it is.
 */
class ColorMatrixUtil {
    // Luminance weights of red, green and blue, used by the hue rotation.
    private static final float LR = 0.213f, LG = 0.715f, LB = 0.072f;

    /**
     * Saturation 0 is grey, 20 twice the colour; brightness shifts every channel by up to half its
     * range either way; hue turns the colour wheel by up to 180 degrees either way.
     */
    static ColorFilter createColorFilter(int saturation, int brightness, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        // Dividing by 10 maps the slider to a scale factor: 0 gives 0 (grey), 10 gives 1
        // (unchanged) and 20 gives 2.
        matrix.setSaturation(saturation / 10f);

        // Each slider step is 12.75 on the 0 to 255 scale. For example, 15 gives +63.75 and 0
        // gives -127.5, which is half the range.
        float shift = (brightness - 10) * 12.75f;
        matrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0}));

        // Each slider step turns the hue by 18 degrees. For example, 15 gives +90 degrees and 0
        // gives -180 degrees.
        double angle = Math.toRadians((hue - 10) * 18);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        // At 10 the angle is 0, so cos is 1 and sin is 0. The first row then becomes 1, 0, 0, and
        // the whole matrix becomes the identity.
        matrix.postConcat(new ColorMatrix(new float[]{
                LR + cos * (1 - LR) - sin * LR, LG - cos * LG - sin * LG, LB - cos * LB + sin * (1 - LB), 0, 0,
                LR - cos * LR + sin * 0.143f, LG + cos * (1 - LG) + sin * 0.140f, LB - cos * LB - sin * 0.283f, 0, 0,
                LR - cos * LR - sin * (1 - LR), LG - cos * LG + sin * LG, LB + cos * (1 - LB) + sin * LB, 0, 0,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }
}
