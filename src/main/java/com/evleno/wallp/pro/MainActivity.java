/*
 * Shows the server's wallpaper list. A Volley GET request fetches and parses the list, and the
 * RecyclerView gets its adapter only once the response arrives.
 */
package com.evleno.wallp.pro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * The list of the server's wallpapers. A tap on one opens it in DowaloadActivityFavorite.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.list);
        // No error listener is given, so a failed request leaves the list without an adapter and
        // the screen empty.
        Volley.newRequestQueue(this).add(new Request<ArrayList<Wallpaper>>(Request.Method.GET, StaticVariables.basePHPURL + "list.php", null) {
            @Override
            protected Response<ArrayList<Wallpaper>> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread. The parsed list is cached under the response's
                // cache headers.
                return Response.success(new Utils().getDataArrayFromJSON(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(ArrayList<Wallpaper> wallpapers) {
                // Volley delivers on the main thread, so the adapter can be attached here
                // directly.
                list.setAdapter(new MainAdapter(MainActivity.this, wallpapers));
            }
        });
    }
}
