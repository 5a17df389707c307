// Stand-in for an obfuscated outside blur library that no registry serves: a blur builder with
// just the members that the wallpaper screen calls, blurring in plain Java on the bitmap's pixels.
package c.e.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    private float maxSize = Float.MAX_VALUE;
    private int radius = 1;

    /** A new blur builder. */
    public static a_2 g(Context context) {
        return new a_2();
    }

    /** The longest side, in pixels, that the bitmap is scaled down to while it is blurred. */
    public void f(float maxSize) {
        this.maxSize = maxSize;
    }

    /** The blur radius, in pixels of the scaled-down bitmap. */
    public void c(int radius) {
        this.radius = radius;
    }

    /** A blurred copy of the bitmap, at the bitmap's own size. */
    public Bitmap d(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        float scale = Math.min(1f, maxSize / Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale)), h = Math.max(1, Math.round(height * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxBlur(boxBlur(pixels, h, w, w, 1), w, h, 1, w);
        small = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /**
     * Averages each pixel with the radius pixels on either side along one direction: the lines
     * start lineStep apart, and their pixels lie step apart.
     */
    private int[] boxBlur(int[] in, int lines, int length, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
