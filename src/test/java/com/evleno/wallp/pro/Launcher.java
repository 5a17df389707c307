/*
 * Runs the app the way a phone's launcher would and reports what the main screen shows. It follows
 * the launcher activity to the list, waits until every row and thumbnail has loaded, prints the
 * visible texts and draws the window into a PNG.
 */
package com.evleno.wallp.pro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the app on Robolectric, as the phone's launcher starts it, against the
 * wallpaper server replacement. Prints what the main screen shows and saves a screenshot of it.
 */
public class Launcher extends Host {

    @Test
    public void start() throws Exception {
        // The launcher activity is the splash screen, and the list screen is whatever it starts
        // next.
        Activity splash = launch();
        Activity main = follow(splash);
        RecyclerView list = main.findViewById(R.id.list);
        // Until the list is laid out and each of its thumbnails has come.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount() && thumbnailsShown(list));
        System.out.println("Started " + splash.getLocalClassName() + ", which opened " + main.getLocalClassName() + ":");
        View root = main.getWindow().getDecorView();
        print(root);
        // The bitmap takes the size of the laid-out window decor.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first frame starts Fresco's fade-in; the second shows its end.
        root.draw(new Canvas(screen));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the view tree depth first and prints only TextViews that are currently shown, in
     * layout order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
