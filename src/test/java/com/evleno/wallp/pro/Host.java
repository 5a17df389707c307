/*
 * Shared Robolectric setup for the app tests. A local WallpaperServer runs around each test, and
 * static helpers start activities the way the launcher does and follow the intents they fire. They
 * also pump the main looper while background work from Volley, Fresco and AsyncTask completes on
 * real threads. pick and open chain these helpers, from the launcher start to a tapped list entry
 * to a fully loaded wallpaper screen.
 */
package com.evleno.wallp.pro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * The host's part, as a phone does it, with the wallpaper server replacement running: the
 * launcher's start, and time for the main looper while the app's background work comes back.
 */
@RunWith(RobolectricTestRunner.class)
abstract class Host {
    /**
     * Each test gets a new server instance, started before the test and stopped after it.
     */
    WallpaperServer server;

    @Before
    public void startServer() throws Exception {
        server = new WallpaperServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with short real pauses, until the condition holds or about 10 s pass. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the simulated clock by 20 ms and then sleeps 20 ms of real time for
        // worker threads. 500 rounds give about 10 s of real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as the launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolving through the package manager picks up whatever activity the manifest marks as
        // launcher, without naming it here.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, info.activityInfo.name);
        return start(intent);
    }

    /** Starts the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and the first layout, as a visible screen
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent out of the shadow's queue, so a second call
        // returns the one after it.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Picks the filter in the bottom navigation, then drags the seek bar to progress and lets go. */
    static void release(DowaloadActivityFavorite screen, int filter, int progress) {
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation_download)).setSelectedItemId(filter);
        // All filters share this one seek bar, so the selected menu item decides which channel the
        // value goes to.
        SeekBar bar = screen.findViewById(R.id.saturation_seekbar);
        bar.setProgress(progress);
        // The listener is called directly because setProgress alone does not fire the release that
        // applies the filter.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** How far apart the colour's strongest and weakest channels are: 0 for grey. */
    static int saturation(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // For example, (200, 60, 60) gives 200 - 60 = 140.
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    /** Whether each thumbnail of the list has its image. */
    static boolean thumbnailsShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (!((SimpleDraweeView) list.getChildAt(i).findViewById(R.id.thumbnail)).getHierarchy().hasImage())
                return false;
        return true;
    }

    /** From the launcher, the intent that a tap on the list's wallpaper at the position starts. */
    static Intent pick(int position) throws Exception {
        // Each call starts from the launcher again, so it also waits for the list to load again.
        Activity main = follow(launch());
        RecyclerView list = main.findViewById(R.id.list);
        // The wanted row must be laid out before it can be tapped.
        assertTrue(idleUntil(() -> list.getChildCount() > position));
        list.getChildAt(position).findViewById(R.id.thumbnail).performClick();
        // Returns the intent without starting it, so tests can change its extra first.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The wallpaper screen that the list opens for the position, once its full image is shown. */
    static DowaloadActivityFavorite open(int position) throws Exception {
        DowaloadActivityFavorite screen = start(pick(position));
        // The test takes the button row becoming visible as the sign that the full image has
        // loaded.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.button_layout).getVisibility() == View.VISIBLE));
        return screen;
    }
}
