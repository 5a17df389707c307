/*
 * Drives the wallpaper screen's set, save and crop buttons and its storage permission flow under
 * Robolectric. It checks the results through shadows of the wallpaper manager, toasts, dialogs,
 * broadcasts and started activities, and through the files and download counts that the stub
 * server holds. Each test opens a screen with the inherited helpers, clicks, and then waits with
 * idleUntil for results that do not arrive at once, asserting that the wait succeeded. nextToast
 * counts only toasts shown after it is called, so a test calls it once per click. The save test
 * stops the shared server and puts a new one in its place before it ends.
 */
package com.evleno.wallp.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import wallpaperserver.WallpaperServer;

public class SaveTest extends Host {
    /**
     * The one permission these tests grant and expect the screen to request, so the grant and the
     * assertions cannot drift apart.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Grants storage before any click, so set and save go straight to their work instead of
     * opening the permission request that the third test covers.
     */
    private static DowaloadActivityFavorite openWithStorage(int position) throws Exception {
        DowaloadActivityFavorite screen = open(position);
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        return screen;
    }

    /** Waits for the next toast of the save task and gives its text. */
    private static String nextToast() throws InterruptedException {
        // Takes the count before waiting, so a toast left over from an earlier click cannot
        // satisfy the wait and return a stale text.
        int shown = ShadowToast.shownToastCount();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > shown));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a whole response body and closes the stream even on failure; the tests use it both for
     * the expected image bytes and for the server's catalogue.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Parses list.php with the app's own Utils parser and reads the first entry, which is Sunset
     * (position 0), so the count is the one that Sunset saves change.
     */
    private static String serverDownloads() throws Exception {
        return new Utils().getShuffleDataArrayFromJSON(new String(fetch(StaticVariables.basePHPURL + "list.php"))).get(0).getDownloads();
    }

    /**
     * Samples one pixel as the whole image's colour, since the served images are two flat colours
     * and (100, 100) lies well inside the left half.
     */
    private static boolean isGrey(Bitmap bitmap) {
        return saturation(bitmap.getPixel(100, 100)) <= 3;
    }

    @Test
    public void setHandsTheImageToTheWallpaperManagerForTheChosenTarget() throws Exception {
        DowaloadActivityFavorite screen = openWithStorage(0);
        WallpaperManager manager = WallpaperManager.getInstance(screen);
        // Each round clicks set, picks a target in the dialog and waits for the toast before it
        // reads the manager's bitmaps.
        screen.findViewById(R.id.set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.homescreen).performClick();
        assertEquals("Wallpaper Updated", nextToast());
        Bitmap home = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080, home.getWidth());
        // Home only: the lock slot stays empty.
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        screen.findViewById(R.id.set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lockscreen).performClick();
        assertEquals("Wallpaper Updated", nextToast());
        Bitmap lock = shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK);
        assertEquals(1920, lock.getHeight());
        // Identity, not equality: setting the lock screen must leave the very same home bitmap in
        // place.
        assertTrue(home == shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Saturation 0 makes the picture grey; "both" must put a new bitmap in each slot, and
        // assertNotSame shows the lock image was replaced rather than kept.
        release(screen, R.id.filter_saturation, 0);
        screen.findViewById(R.id.set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.both).performClick();
        assertEquals("Wallpaper Updated", nextToast());
        assertNotSame(lock, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        assertTrue(isGrey(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK)));
        assertTrue(isGrey(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    @Test
    public void saveKeepsTheFullImageOnceAndCountsTheDownload() throws Exception {
        DowaloadActivityFavorite screen = openWithStorage(0);
        // The count starts at 12 for Sunset.
        assertEquals("12", serverDownloads());
        screen.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Downloaded", nextToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallp");
        // The name is the wallpaper's name, an underscore and its id: Sunset with id 1 gives
        // Sunset_1.jpg.
        File saved = new File(folder, "Sunset_1.jpg");
        // Byte for byte the server's full image, so an unedited save writes the downloaded bytes
        // unchanged rather than a re-encoded bitmap.
        assertArrayEquals(fetch("https://media.example/walp/ful/sunset.jpg"), Files.readAllBytes(saved.toPath()));
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(screen.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        // The count rises some time after the toast, so the test polls; the lambda cannot throw
        // checked exceptions, so it wraps them in an AssertionError.
        assertTrue(idleUntil(() -> {
            try {
                return serverDownloads().equals("13");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));

        screen.findViewById(R.id.save).performClick();
        // A second unedited save finds the file already there and must not count another download.
        assertEquals("Wallpaper Already Available", nextToast());
        assertEquals("13", serverDownloads());

        release(screen, R.id.filter_saturation, 0);
        screen.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Downloaded", nextToast());
        // The edited copy gets the filter values as a suffix: saturation 0 gives
        // Sunset_1_0-10-10-0.jpg, and the image in it is grey.
        assertTrue(isGrey(BitmapFactory.decodeFile(new File(folder, "Sunset_1_0-10-10-0.jpg").getPath())));

        // Filters that sum to the defaults, and values that run together alike, are edits too.
        release(screen, R.id.filter_saturation, 15);
        // 15 + 5 = 20, the same sum as the unedited 10 + 10, yet this must still save a new file.
        release(screen, R.id.filter_brightness, 5);
        screen.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Downloaded", nextToast());
        // Saturation 1 and brightness 10 run together as 110, as do 11 and 0 below; each pair must
        // still give its own file.
        release(screen, R.id.filter_saturation, 1);
        release(screen, R.id.filter_brightness, 10);
        screen.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Downloaded", nextToast());
        release(screen, R.id.filter_saturation, 11);
        release(screen, R.id.filter_brightness, 0);
        screen.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Downloaded", nextToast());

        // Forest is opened while the server still runs; the server is stopped only before save, so
        // it is the download that fails.
        DowaloadActivityFavorite forest = open(1);
        server.stop();
        forest.findViewById(R.id.save).performClick();
        assertEquals("Wallpaper Not Downloaded", nextToast());
        // A failed download leaves no partial Forest_2.jpg behind.
        assertFalse(new File(folder, "Forest_2.jpg").exists());
        // Puts a running server back in the shared field, since this one was stopped.
        server = new WallpaperServer();
    }

    @Test
    public void withoutThePermissionSaveAsksForItAndADenialOffersToAskAgainOrOpenSettings() throws Exception {
        // Opened without the grant, so save must ask for permission first.
        DowaloadActivityFavorite screen = open(0);
        screen.findViewById(R.id.save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // No save task exists while the request is pending.
        assertNull(screen.saveTask);

        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        // With the rationale flag set, a denial shows the "denied" dialog, whose positive button
        // asks again.
        packages.setShouldShowRequestPermissionRationale(STORAGE, true);
        screen.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.permissionDeniedMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new request object replaces the old one, compared by identity, and then
        // checks that it reuses code 1.
        assertTrue(idleUntil(() -> shadowOf(screen).getLastRequestedPermission() != request));
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Without the rationale flag, a denial shows the "disabled" dialog, whose positive button
        // opens this app's details page in the system settings.
        packages.setShouldShowRequestPermissionRationale(STORAGE, false);
        screen.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.permissionDisabledMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.evleno.wallp.pro", settings.getDataString());
    }

    @Test
    public void cropSharesTheImageWithTheDevicesCropperOrSaysThereIsNone() throws Exception {
        DowaloadActivityFavorite screen = openWithStorage(0);
        // With no activity that handles cropping, the screen explains this in a dialog instead of
        // starting anything.
        screen.findViewById(R.id.crop).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("not available on your device"));

        // A launcher that crops and sets wallpapers.
        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Crop");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(launcher, home);
        IntentFilter crop = new IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        crop.addDataScheme("content");
        packages.addIntentFilterForActivity(launcher, crop);

        screen.findViewById(R.id.crop).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, started.getAction());
        // The image is handed over as a content URI from the app's FileProvider, not as a file
        // path.
        assertEquals("com.evleno.wallp.pro.fileprovider", started.getData().getAuthority());
    }
}
