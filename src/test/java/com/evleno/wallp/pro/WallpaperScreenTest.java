/*
 * Checks the wallpaper screen on its own: the details and sized preview it shows first, the full
 * image that replaces the preview, the error banner with its two messages and retry, and how taps,
 * the pill and back move the bottom sheet and top bar. Screens start from intents built by the
 * inherited pick helper, and some tests change the Wallpaper inside the intent before or after
 * starting to steer what the stub server returns. Like the other tests, each one waits with
 * idleUntil for loads that end later.
 */
package com.evleno.wallp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;

import wallpaperserver.WallpaperServer;

public class WallpaperScreenTest extends Host {

    /**
     * Reads a TextView's text by id.
     */
    private static String text(DowaloadActivityFavorite screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWallpapersInfoThenItsThumbnailThenItsFullImage() throws Exception {
        DowaloadActivityFavorite screen = start(pick(1));
        assertEquals("Forest", text(screen, R.id.wallpaperName));
        assertEquals(screen.getString(R.string.id_string, "2"), text(screen, R.id.wallpaper_id_text));
        // The text fields come straight from the catalogue entry; the size is only matched as a
        // pattern because the server computes it from the encoded JPEG's length.
        assertEquals("5", text(screen, R.id.wallpaper_downloads_text));
        assertEquals("1920x1080", text(screen, R.id.wallpaper_resolution_text));
        assertTrue(text(screen, R.id.wallpaper_size_text).matches("\\d+ KB"));
        SimpleDraweeView preview = screen.findViewById(R.id.imageView2);
        // A wide wallpaper keeps its aspect ratio, so the preview scrolls sideways.
        assertEquals(1920 / 1080f, preview.getAspectRatio(), 0.001);

        // The buttons appear once loading ends; by then the thumbnail sits in Fresco's memory
        // cache, the full 1920x1080 bitmap fills imageView3, the preview is hidden and the spinner
        // is gone.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE));
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse("https://media.example/walp/thmb/forest.jpg")));
        Bitmap full = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView3)).getDrawable()).getBitmap();
        assertEquals(1920, full.getWidth());
        assertEquals(1080, full.getHeight());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarD).getVisibility());

        Intent narrow = pick(0);
        ((Wallpaper) narrow.getSerializableExtra("object")).setResolution("800x1280");
        DowaloadActivityFavorite narrowScreen = start(narrow);
        assertEquals(800 / 1280f, ((SimpleDraweeView) narrowScreen.findViewById(R.id.imageView2)).getAspectRatio(), 0.001);
        assertTrue(idleUntil(() -> narrowScreen.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aFailedLoadSaysWhyAndRetryLoadsOnceTheImageCanBeHad() throws Exception {
        Intent intent = pick(0);
        Wallpaper wallpaper = (Wallpaper) intent.getSerializableExtra("object");
        // A file name that the server does not have gets a 404, which the screen reports with the
        // "unable" text.
        wallpaper.setFileName("missing.jpg");
        DowaloadActivityFavorite screen = start(intent);
        // The name is put back on the intent's object, so later starts and the retry ask for an
        // image that the server has.
        wallpaper.setFileName("sunset.jpg");
        View banner = screen.findViewById(R.id.connectionerrorD);
        assertTrue(idleUntil(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.unable), text(screen, R.id.dowIntErrorText));

        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With the server stopped and no active network, the banner shows the "not connected" text
        // instead, so the screen checks connectivity to pick the message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen = start(intent);
        View offlineBanner = screen.findViewById(R.id.connectionerrorD);
        assertTrue(idleUntil(() -> offlineBanner.getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.not_connected), text(screen, R.id.dowIntErrorText));

        // Network and server come back before retry, which must load the image and hide the
        // banner.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server = new WallpaperServer();
        screen.findViewById(R.id.retryButtonD).performClick();
        View buttons = screen.findViewById(R.id.button_layout);
        assertTrue(idleUntil(() -> buttons.getVisibility() == View.VISIBLE && offlineBanner.getVisibility() == View.GONE));
    }

    @Test
    public void pillBackAndTapsOnTheImageMoveTheSheetAndTheTopBar() throws Exception {
        DowaloadActivityFavorite screen = open(0);
        BottomSheetBehavior<View> sheet = screen.bottomSheet;
        View pill = screen.findViewById(R.id.pill);
        // The pill toggles the sheet between expanded and collapsed.
        pill.performClick();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        pill.performClick();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED));

        View image = screen.findViewById(R.id.imageView3);
        View topBar = screen.findViewById(R.id.top_layout);
        // A tap on the image hides both the sheet and the top bar; a second tap brings back the
        // collapsed sheet and the bar.
        image.performClick();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN && topBar.getVisibility() == View.GONE));
        image.performClick();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED));
        assertEquals(View.VISIBLE, topBar.getVisibility());

        pill.performClick();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        // Back with the sheet expanded only collapses it and leaves the screen open.
        screen.onBackPressed();
        assertTrue(idleUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED));
        assertFalse(screen.isFinishing());
        // Granted so that save starts a task, which the back button must then cancel as it closes
        // the screen.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.save).performClick();
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(screen.saveTask.isCancelled());
    }
}
