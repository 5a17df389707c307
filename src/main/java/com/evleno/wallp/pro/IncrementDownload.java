/*
 * Sends a fire-and-forget GET request to the server's increment endpoint for one wallpaper id, off
 * the main thread.
 */
package com.evleno.wallp.pro;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

/**
 * Tells the server that a wallpaper was downloaded, so that its download count goes up.
 */
class IncrementDownload extends AsyncTask<Void, Void, Void> {
    private final String wallpaperId;

    IncrementDownload(String wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Opening the stream sends the request. The body is never read, and the stream is
            // closed right away.
            new URL(StaticVariables.basePHPURL + "increment.php?id=" + wallpaperId).openStream().close();
        } catch (IOException e) {
            // A network failure is only logged, so the count just stays as it was.
            e.printStackTrace();
        }
        return null;
    }
}
