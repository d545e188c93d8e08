/*
 * Decides, for each link a page follows, whether the WebView, the web screen or an app screen
 * handles it. shouldOverrideUrlLoading sorts links by scheme and passes inapp links to route.
 * route picks a target from the host and reads its arguments from the query. Both constructors
 * keep only the activity, which starts every screen, and the context, which builds the intents and
 * opens the shared preferences.
 */
package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import learn.all.anime.drawing.R;

/**
 * Routes the links of the bundled pages. {@code inapp://SCREEN?args} opens a screen of the app,
 * http(s) links open in the web screen; any other link (file pages) loads in the WebView itself.
 */
public class HomeWebViewClient extends WebViewClient {
    private final Activity activity;
    private final Context context;

    /** The callers hand over their prefs too; routing needs none. */
    public HomeWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        this.activity = activity;
        this.context = context;
    }

    /** OtherAppsActivity also hands over the app its page is for, which the page's own URL carries. */
    public HomeWebViewClient(Activity activity, Context context, SharedPreferences prefs, String appName) {
        this(activity, context, prefs);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // String.valueOf turns a missing scheme into "null", so the checks below never see null.
        // Such a link falls through to the WebView.
        String scheme = String.valueOf(uri.getScheme());
        if (scheme.equals("http") || scheme.equals("https")) {
            // Returning true stops the WebView from loading the link itself; the web screen gets
            // it instead, with params set.
            activity.startActivity(new Intent(context, SecondMainActivity.class).putExtra("url", url).putExtra("params", true));
            return true;
        }
        if (!scheme.equals("inapp")) {
            return false;
        }
        // Errors while routing are printed, and the link still counts as handled, so the WebView
        // never tries to load an inapp address.
        try {
            route(String.valueOf(uri.getHost()), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void route(String screen, Uri uri) {
        Intent intent;
        switch (screen) {
            case "category":
                intent = new Intent(context, SecondMainActivity.class).putExtra("name", uri.getQueryParameter("name"))
                        .putExtra("tag", "true".equals(uri.getQueryParameter("tag")));
                break;
            case "article":
                intent = new Intent(context, SecondMainActivity.class).putExtra("id", uri.getQueryParameter("id"));
                break;
            case "search":
                intent = new Intent(context, SecondMainActivity.class).putExtra("searchFragment", true);
                break;
            case "babyled":
            case "grouping":
                // Graph destinations of MainActivity; pages shown elsewhere have no graph to go to.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).navController.navigate(screen.equals("babyled") ? R.id.babyLed : R.id.groupingFragment);
                }
                return;
            case "aerobics":
                intent = new Intent(context, AerobicActivity.class);
                break;
            case "community":
                intent = new Intent(context, CommunityActivity.class);
                break;
            case "keto":
                intent = new Intent(context, KetoExplore.class);
                break;
            case "favorites":
                intent = new Intent(context, FavoriteActivity.class);
                break;
            case "exercise":
                // The workout's day and category, read by the finish screen and the workout notification.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putInt("dateClicked", parseInt(uri.getQueryParameter("day")))
                        .putString("categoryName", uri.getQueryParameter("category")).apply();
                // The exercises argument is passed on as raw JSON text for the workout screen to
                // parse. A missing day or loop becomes 0.
                intent = new Intent(context, ExerciseActivity.class)
                        .putExtra("exercises", uri.getQueryParameter("exercises"))
                        .putExtra("loop", parseInt(uri.getQueryParameter("loop")))
                        .putExtra("pack_name", uri.getQueryParameter("pack_name"));
                break;
            case "prefs":
                intent = new Intent(context, OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs");
                break;
            case "onboarding":
                intent = new Intent(context, OnBoardingMainActivity.class);
                break;
            // Unknown screens start nothing but still count as handled.
            default:
                return;
        }
        activity.startActivity(intent);
    }

    /**
     * Gives 0 for null, non-numeric or out-of-range text. For example, "3" gives 3, while "x" and
     * "99999999999" both give 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
