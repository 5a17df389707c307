/*
 * Follows the app from launch: the splash screen hands off to the main list, the list fills with
 * the server's four wallpapers in catalogue order, and tapping a thumbnail opens the wallpaper
 * screen with that wallpaper attached.
 */
package com.evleno.wallp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class StartTest extends Host {

    @Test
    public void splashOpensTheListOfTheServersWallpapersAndATapOpensOne() throws Exception {
        Activity splash = launch();
        // The splash closes itself as it starts the main screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = start(next);
        RecyclerView list = main.findViewById(R.id.list);
        // Waits until all four rows and their thumbnails are shown.
        assertTrue(idleUntil(() -> list.getChildCount() == 4 && thumbnailsShown(list)));
        String[] names = {"Sunset", "Forest", "Ocean", "Desert"};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.wallName)).getText().toString());

        list.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DowaloadActivityFavorite.class.getName(), open.getComponent().getClassName());
        // The tapped wallpaper travels as a serialised extra under "object"; row 1 is Forest, with
        // id 2.
        Wallpaper forest = (Wallpaper) open.getSerializableExtra("object");
        assertEquals("2", forest.getId());
        assertEquals("forest.jpg", forest.getFileName());
    }
}
