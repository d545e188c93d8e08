package api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The favourite categories and a small JSON cache, kept in the app's package-named
 * SharedPreferences (as Gson JSON), so every ApiClient sees the same data.
 *
 * Favourites are keyed by the caller's key (the upper-cased category name) and listed in the
 * order they were added.
 */
public class FavoriteStore {

    /** Preference key of the favourites map. */
    static final String FAVORITES_KEY = "favoriteStore";
    /** Prefix of the preference keys of saved JSON texts. */
    static final String JSON_PREFIX = "savedJson_";
    /** The key that {@link #loadJson()} reads. */
    public static final String DEFAULT_JSON_KEY = "main";

    private static final Object LOCK = new Object();

    private final Context context;
    private final Gson gson = new Gson();

    public FavoriteStore(Context context) {
        Context app = null;
        try {
            app = context == null ? null : context.getApplicationContext();
        } catch (Exception ignored) {
        }
        this.context = app != null ? app : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private LinkedHashMap<String, BannerItem> readFavorites() {
        LinkedHashMap<String, BannerItem> map = null;
        try {
            String json = prefs().getString(FAVORITES_KEY, null);
            if (json != null) {
                map = gson.fromJson(json, new TypeToken<LinkedHashMap<String, BannerItem>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map != null ? map : new LinkedHashMap<String, BannerItem>();
    }

    private void writeFavorites(LinkedHashMap<String, BannerItem> map) {
        prefs().edit().putString(FAVORITES_KEY, gson.toJson(map)).apply();
    }

    /** The favourites, oldest first; an empty list when there are none. */
    public ArrayList<BannerItem> getFavorites() {
        synchronized (LOCK) {
            return new ArrayList<>(readFavorites().values());
        }
    }

    public boolean containsFavorite(String key) {
        synchronized (LOCK) {
            return key != null && readFavorites().containsKey(key);
        }
    }

    /** Adds (or replaces) the favourite stored under key. */
    public void addFavorite(String key, BannerItem item) {
        if (key == null || item == null) {
            return;
        }
        synchronized (LOCK) {
            LinkedHashMap<String, BannerItem> map = readFavorites();
            map.put(key, item);
            writeFavorites(map);
        }
    }

    /** Removes the favourite stored under key, if any. */
    public void removeFavorite(String key) {
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            LinkedHashMap<String, BannerItem> map = readFavorites();
            if (map.remove(key) != null) {
                writeFavorites(map);
            }
        }
    }

    /** Stores a JSON text under key (note the order: the text first, then the key). */
    public void saveJson(String json, String key) {
        prefs().edit().putString(JSON_PREFIX + key, json).apply();
    }

    /** The JSON text saved under {@link #DEFAULT_JSON_KEY} ("main"), or null. */
    public String loadJson() {
        return prefs().getString(JSON_PREFIX + DEFAULT_JSON_KEY, null);
    }
}
