/*
 * Checks that the favourite heart follows the stored state across newly started screens. Each
 * start builds a fresh DowaloadActivityFavorite from the same intent, so only the state kept in
 * preferences carries over. The heart is read by its centre pixel colour, and each toggle is also
 * checked through its toast text.
 */
package com.evleno.wallp.pro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavoriteTest extends Host {

    /** The heart's colour: red for a favourite, grey for the outline. */
    private static int heart(DowaloadActivityFavorite screen) {
        // Reads the drawable's centre pixel, which is inside the heart shape for both icons.
        Bitmap heart = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.favImage)).getDrawable()).getBitmap();
        return heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2);
    }

    @Test
    public void theHeartTogglesAndReopenedScreensShowTheKeptState() throws Exception {
        // The red and grey values are what the test expects the heart's centre pixel to be in each
        // state.
        int red = Color.rgb(0xE5, 0x39, 0x35), grey = Color.rgb(0xBD, 0xBD, 0xBD);
        Intent sunset = pick(0);
        DowaloadActivityFavorite screen = start(sunset);
        assertEquals(grey, heart(screen));
        screen.findViewById(R.id.favImage).performClick();
        assertEquals(red, heart(screen));
        assertEquals(screen.getString(R.string.fav_Added), ShadowToast.getTextOfLatestToast());

        // A new instance of the same intent shows red, so the favourite was read back from
        // storage, not kept in the first screen.
        screen = start(sunset);
        assertEquals(red, heart(screen));
        screen.findViewById(R.id.favImage).performClick();
        assertEquals(grey, heart(screen));
        assertEquals(screen.getString(R.string.fav_removed), ShadowToast.getTextOfLatestToast());
        // After removal, a fresh screen starts grey again, so the removal was stored too.
        assertEquals(grey, heart(start(sunset)));

        start(sunset).findViewById(R.id.favImage).performClick();
        // Another wallpaper stays grey while the first is a favourite, because favourites are
        // matched by wallpaper id.
        assertEquals(grey, heart(start(pick(1))));
        assertEquals(red, heart(start(sunset)));
    }
}
