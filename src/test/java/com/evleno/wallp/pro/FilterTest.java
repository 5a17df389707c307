/*
 * Tests the filter controls end to end on the wallpaper screen, and ColorMatrixUtil on its own.
 * The first test drives the bottom navigation and the one shared seek bar through Host.release and
 * reads pixels from the shown bitmap. The second draws a single pixel through the colour filter to
 * check each channel at its neutral and extreme values.
 */
package com.evleno.wallp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;

public class FilterTest extends Host {

    private static int pixel(DowaloadActivityFavorite screen, int x) {
        // Samples row 960 of the displayed bitmap at the given x.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView3)).getDrawable()).getBitmap().getPixel(x, 960);
    }

    private static void assertClose(int expected, int actual) {
        // Compares alpha, red, green and blue one byte at a time, allowing a difference of up to 3
        // in each.
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 3);
    }

    @Test
    public void releasingTheSeekBarRedrawsTheImageAndResetRestoresTheActiveChannel() throws Exception {
        // Sunset: orange on the left half, blue on the right, 1080 pixels wide.
        DowaloadActivityFavorite screen = open(0);
        int orange = pixel(screen, 100);
        release(screen, R.id.filter_saturation, 0);
        int grey = pixel(screen, 100);
        // Saturation 0 makes the pixel grey, so its channels differ by 2 at most.
        assertTrue(saturation(grey) <= 2);

        release(screen, R.id.filter_brightness, 15);
        int lighter = pixel(screen, 100);
        assertTrue(saturation(lighter) <= 2);
        // Brightness 15 adds about 63.75 to each channel. The pixel stays grey but its red rises
        // by well over 30.
        assertTrue(Color.red(lighter) > Color.red(grey) + 30);
        screen.findViewById(R.id.reset_button).performClick();
        // Reset restores only the active channel, brightness here. The pixel therefore returns to
        // the earlier grey, and the shared seek bar shows 10.
        assertClose(grey, pixel(screen, 100));
        assertEquals(10, ((SeekBar) screen.findViewById(R.id.saturation_seekbar)).getProgress());

        release(screen, R.id.filter_saturation, 10);
        // With every channel back at 10, the orange comes back within the tolerance.
        assertClose(orange, pixel(screen, 100));
        release(screen, R.id.filter_hue, 15);
        int turned = pixel(screen, 100);
        // Hue 15 turns the colour by 90 degrees, which drops orange's red by more than 100.
        assertTrue(Color.red(orange) - Color.red(turned) > 100);

        // x 530 lies just left of the orange and blue border at 540. Without blur it matches x
        // 100.
        assertClose(turned, pixel(screen, 530));
        release(screen, R.id.filter_blur, 10);
        int blurred = pixel(screen, 530);
        // Blur pulls in colour from across the border, changing red at x 530 by more than 30,
        // while x 100 is too far away to change.
        assertTrue(Color.red(blurred) - Color.red(turned) > 30);
        assertClose(turned, pixel(screen, 100));
        screen.findViewById(R.id.reset_button).performClick();
        // Resetting the blur channel removes the blur but keeps the hue turn.
        assertClose(turned, pixel(screen, 530));

        // Before the full image has come, a release changes nothing.
        Intent intent = pick(0);
        ((Wallpaper) intent.getSerializableExtra("object")).setFileName("missing.jpg");
        // The server has no file by this name, so the screen ends up showing its connection error
        // view.
        DowaloadActivityFavorite loading = start(intent);
        assertTrue(idleUntil(() -> loading.findViewById(R.id.connectionerrorD).getVisibility() == View.VISIBLE));
        release(loading, R.id.filter_saturation, 0);
        // A release before the full image has loaded is ignored, and the bar keeps its neutral 10.
        assertEquals(10, ((SeekBar) loading.findViewById(R.id.saturation_seekbar)).getProgress());
    }

    /**
     * Draws a single-pixel bitmap through the filter and returns the resulting colour.
     */
    private static int filtered(int color, int saturation, int brightness, int hue) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ColorMatrixUtil.createColorFilter(saturation, brightness, hue));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    @Test
    public void colourChannelsAreNeutralAtTenAndMoveEachWayFromIt() {
        int red = Color.rgb(200, 60, 60);
        assertClose(red, filtered(red, 10, 10, 10));
        assertTrue(saturation(filtered(red, 0, 10, 10)) <= 2);
        assertTrue(saturation(filtered(red, 20, 10, 10)) > saturation(red) + 40);
        // Brightness 5 subtracts 63.75, so green 60 falls to about 0.
        assertTrue(Color.green(filtered(red, 10, 5, 10)) < 60 - 30);
        // Brightness 15 adds 63.75, so green 60 rises to about 124.
        assertTrue(Color.green(filtered(red, 10, 15, 10)) > 60 + 30);
        int one = filtered(red, 10, 10, 5), other = filtered(red, 10, 10, 15);
        // Hue -90 degrees pushes red towards blue, and +90 degrees pushes it towards green.
        assertTrue(Color.blue(one) > Color.green(one) + 30);
        assertTrue(Color.green(other) > Color.blue(other) + 30);
    }
}
