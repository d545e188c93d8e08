/*
 * Keeps the favourites as one Gson array under a single preference key. Each favourites operation
 * reads the whole list, changes it and writes it back while holding one class-wide lock, so two
 * stores in the same process can't interleave those steps. The JSON cache uses separate keys with
 * a prefix and no lock. A missing or unreadable list is treated as empty everywhere.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;

/**
 * The favourite categories and a small JSON cache, kept in the app's package-named
 * SharedPreferences (as Gson JSON), so every ApiClient sees the same data.
 *
 * Favourites are found by the caller's key, the upper-cased category name, and listed in the
 * order they were added.
 */
public class FavoriteStore {

    /** Preference key of the favourites list: the list HomeBannerFragment saves and loads itself. */
    static final String FAVORITES_KEY = "favslist";
    /** Prefix of the preference keys of saved JSON texts. */
    static final String JSON_PREFIX = "savedJson_";
    /** The key that {@link #loadJson()} reads. */
    public static final String DEFAULT_JSON_KEY = "main";

    /**
     * Static, so every FavoriteStore instance shares this lock, not just one instance.
     */
    private static final Object LOCK = new Object();

    private final Context context;
    private final Gson gson = new Gson();

    public FavoriteStore(Context context) {
        Context app = null;
        try {
            app = context == null ? null : context.getApplicationContext();
        } catch (Exception ignored) {
        }
        // The application context is kept when it can be had. Otherwise the given context is kept,
        // which may be null.
        this.context = app != null ? app : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Never returns null. A missing key or JSON that can't be parsed both give an empty list, and
     * the next write replaces the bad value.
     */
    private ArrayList<BannerItem> readFavorites() {
        ArrayList<BannerItem> list = null;
        try {
            String json = prefs().getString(FAVORITES_KEY, null);
            if (json != null) {
                list = gson.fromJson(json, new TypeToken<ArrayList<BannerItem>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<BannerItem>();
    }

    private void writeFavorites(ArrayList<BannerItem> list) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next readFavorites already sees the new list.
        prefs().edit().putString(FAVORITES_KEY, gson.toJson(list)).apply();
    }

    /** The position of the favourite whose upper-cased name is key, or -1. */
    private static int indexOf(ArrayList<BannerItem> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getName();
            if (name != null && name.toUpperCase().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** The favourites, oldest first; an empty list when there are none. */
    public ArrayList<BannerItem> getFavorites() {
        synchronized (LOCK) {
            return readFavorites();
        }
    }

    public boolean containsFavorite(String key) {
        synchronized (LOCK) {
            // A null key is never a favourite.
            return key != null && indexOf(readFavorites(), key) >= 0;
        }
    }

    /** Adds (or replaces) the favourite stored under key. */
    public void addFavorite(String key, BannerItem item) {
        if (key == null || item == null) {
            return;
        }
        synchronized (LOCK) {
            ArrayList<BannerItem> list = readFavorites();
            int at = indexOf(list, key);
            if (at >= 0) {
                // Replacing in place keeps the item's original position, so the list stays in
                // order of first addition.
                list.set(at, item);
            } else {
                list.add(item);
            }
            writeFavorites(list);
        }
    }

    /** Removes the favourite stored under key, if any. */
    public void removeFavorite(String key) {
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            ArrayList<BannerItem> list = readFavorites();
            int at = indexOf(list, key);
            // Nothing is written when the key isn't found.
            if (at >= 0) {
                list.remove(at);
                writeFavorites(list);
            }
        }
    }

    /** Stores a JSON text under key (note the order: the text first, then the key). */
    public void saveJson(String json, String key) {
        // The key is joined as text, so key "main" is stored as "savedJson_main", which is what
        // loadJson reads.
        prefs().edit().putString(JSON_PREFIX + key, json).apply();
    }

    /** The JSON text saved under {@link #DEFAULT_JSON_KEY} ("main"), or null. */
    public String loadJson() {
        return prefs().getString(JSON_PREFIX + DEFAULT_JSON_KEY, null);
    }
}
