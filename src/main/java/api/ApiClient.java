/*
 * Builds what every server call shares and holds a few app-wide static helpers. The constructor
 * sets the static analytics context, version code and platform letter, so the most recently built
 * client decides them for the whole app. It also sets the instance language. The query helpers
 * build the same "lang" and "appname" pair and differ only in the leading '?' or '&'. They re-read
 * the language from preferences whenever a context is given, so the stored language is only the
 * fallback for a null context.
 */
package api;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;

/**
 * The app's shared client: the query parameters that every server call carries, the HTTP client,
 * the favourites store and a few static helpers (events, connectivity, screen size).
 *
 * MainActivity and SecondMainActivity each keep one in their {@code apiClient} field; screens that
 * have none build their own with {@code new ApiClient(context, null, null)}.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    /** The app's version code, sent with the server calls. Read from the package when a client is built. */
    public static int versionCode = 1;

    /** Application context used for analytics events; set when a client is built. */
    public static Context eventTracker;

    /** "t" on large screens (tablets), "p" otherwise; set when a client is built. */
    public static String platform;

    /** The app's language (prefs "languageset", default "en") when this client was built. */
    public String language = "en";

    /** The favourites store and the JSON cache. */
    public FavoriteStore storage;

    private AsyncHttpClient client;

    /**
     * @param context any context of the app
     * @param client  the HTTP client to use, or null for a new one
     * @param storage the store to use, or null for one on the app's package-named preferences
     */
    public ApiClient(Context context, AsyncHttpClient client, FavoriteStore storage) {
        // The defaults are made before the null-context check, so getClient() and storage are
        // never null, even for new ApiClient(null, null, null).
        this.client = client != null ? client : new AsyncHttpClient();
        this.storage = storage != null ? storage : new FavoriteStore(context);
        // With no context, the statics and language keep whatever they held before: 1, "en" or the
        // values an earlier client set.
        if (context == null) {
            return;
        }
        try {
            Context app = context.getApplicationContext();
            // The application context is preferred, so the static field holds the application
            // rather than the given context; the given context is used only when there is none.
            eventTracker = app != null ? app : context;
        } catch (Exception e) {
            eventTracker = context;
        }
        language = readLanguage(context);
        try {
            // If the lookup fails, versionCode keeps its earlier value, 1 if no client has read it
            // yet.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.d(TAG, "version code not found: " + e);
        }
        // With onError false, a failed screen lookup counts as a phone and gives "p".
        platform = isLargeScreen(context, false) ? "t" : "p";
    }

    /** The one HTTP client of this ApiClient. */
    public AsyncHttpClient getClient() {
        return client;
    }

    /** The common parameters as a new query string: {@code ?lang=<language>&appname=<package name>}. */
    public String getParamsAsNewQuery(Context context) {
        return "?" + params(context);
    }

    /** The common parameters to append to a URL that already has a query: {@code &lang=..&appname=..}. */
    public String getParamsForExistingQuery(Context context) {
        return "&" + params(context);
    }

    /**
     * Example: prefs "languageset" = "fr" and package "a.b" give "lang=fr&appname=a.b". A null
     * context gives the stored language and an empty name, e.g. "lang=en&appname=".
     */
    private String params(Context context) {
        String lang = language;
        String appName = "";
        if (context != null) {
            lang = readLanguage(context);
            try {
                appName = context.getPackageName();
            } catch (Exception e) {
                Log.d(TAG, "package name not found: " + e);
            }
        }
        return "lang=" + encode(lang) + "&appname=" + encode(appName);
    }

    /**
     * Any failure, including a context that can't give its package name, falls back to "en", the
     * same value used when the key is missing.
     */
    private static String readLanguage(Context context) {
        try {
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("languageset", "en");
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * This is form encoding, so a space becomes '+'. A null value becomes "", and an encoding
     * failure also gives "".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Records an event: a Firebase Analytics event named after the category (letters, digits and
     * '_' only) with the action as its "action" parameter. With {@code send} false the event is
     * only written to the log.
     */
    public static void logEvent(String category, String action, Context tracker, boolean send) {
        Log.d(TAG, "event " + category + ": " + action);
        if (!send) {
            return;
        }
        try {
            Context ctx = tracker != null ? tracker : eventTracker;
            if (ctx == null) {
                return;
            }
            // Examples: "Video Play" becomes "Video_Play", "3d" becomes "e_3d", and "" becomes
            // "e_". A null category is logged under the name "event".
            String name = (category == null ? "event" : category).replaceAll("[^A-Za-z0-9_]", "_");
            if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
                name = "e_" + name;
            }
            // The cut is made after the "e_" prefix is added, so the name is at most 40 characters
            // in every case.
            if (name.length() > 40) {
                name = name.substring(0, 40);
            }
            Bundle bundle = new Bundle();
            String value = action == null ? "" : action;
            // A null action is sent as "", and a longer one keeps only its first 100 characters.
            bundle.putString("action", value.length() > 100 ? value.substring(0, 100) : value);
            FirebaseAnalytics.getInstance(ctx).logEvent(name, bundle);
        } catch (Exception e) {
            // Every failure, including one from Firebase, ends here, so the method never throws.
            Log.d(TAG, "event not logged: " + e);
        }
    }

    /**
     * Whether the active network is connected. {@code onError} is the answer when the lookup
     * itself fails.
     */
    public static boolean isNetworkAvailable(Context context, boolean onError) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network, for example in airplane mode, gives false without any exception.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return onError;
        }
    }

    /**
     * Whether the screen is large or extra large (a tablet). {@code onError} is the answer when
     * the configuration can't be read.
     */
    public static boolean isLargeScreen(Context context, boolean onError) {
        try {
            // The mask keeps only the size bits. Large and extra large are at or above LARGE;
            // undefined, small and normal are below it.
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            e.printStackTrace();
            return onError;
        }
    }
}
