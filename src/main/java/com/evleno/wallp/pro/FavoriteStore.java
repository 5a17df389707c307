/*
 * Saves and loads favourite wallpapers as one Gson-serialised JSON string under a single
 * preferences key. Every add or remove reads the whole list, changes it and writes the whole list
 * back.
 */
package com.evleno.wallp.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite wallpapers as a JSON list in the app's preferences file "wallpPref".
 */
class FavoriteStore {
    private static final String KEY = "favorites";

    /** The stored favourites, or null when none were ever stored. */
    List<Wallpaper> getFavorites(Context context) {
        // Returns null, not an empty list, when nothing was ever saved. After a removal empties
        // the list, the stored value becomes "[]" instead.
        String json = prefs(context).getString(KEY, null);
        if (json == null)
            return null;
        // Gson fills each Wallpaper by its field names, so renaming a Wallpaper field stops old
        // saved favourites from loading into it.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Wallpaper>>() {
        }.getType());
    }

    void addFavorite(Context context, Wallpaper wallpaper) {
        List<Wallpaper> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        // Nothing checks for duplicates, so adding the same wallpaper twice stores it twice.
        favorites.add(wallpaper);
        save(context, favorites);
    }

    void removeFavorite(Context context, Wallpaper wallpaper) {
        List<Wallpaper> favorites = getFavorites(context);
        if (favorites != null) {
            // List.remove uses Wallpaper.equals, so it drops only the first entry with the same
            // id. The list is saved even when nothing matched.
            favorites.remove(wallpaper);
            save(context, favorites);
        }
    }

    private void save(Context context, List<Wallpaper> favorites) {
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // immediate getFavorites already sees the change.
        prefs(context).edit().putString(KEY, new Gson().toJson(favorites)).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wallpPref", Context.MODE_PRIVATE);
    }
}
