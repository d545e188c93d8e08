/*
 * Tests the bundled HTML pages inside the screens that host them: MainActivity's home, babyled and
 * grouping destinations, OtherAppsActivity, AerobicActivity and CommunityActivity. Most tests
 * start from homeTab(), read the URL a web view last loaded through its shadow, and pass links
 * taken from the assets to the web view client's shouldOverrideUrlLoading. The tests then check
 * which activity was started or which destination is current. waitFor is given conditions on
 * values the screens store in SharedPreferences. backToPage navigates away and back so a page
 * rebuilt from the back stack can be checked, and homeTab() and asset() are also used by
 * OnBoardingTest.
 */
package webclient;

import static com.ixnonor.crafts.MainLooper.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import learn.all.anime.drawing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bundled pages in their screens, against the stand-in server, and the links they route. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * This is the query every page URL asserted here starts with; screen-specific parameters are
     * appended after it with &.
     */
    static final String PARAMS = "?lang=en&appname=learn.all.anime.drawing";
    /**
     * These are the values the stored randomCategory is expected to take.
     */
    static final List<String> CATEGORIES = Arrays.asList("Featured", "Anime Eyes", "Hair", "Chibi", "Faces");
    /**
     * Holds kind=ActivitySimpleName pairs separated by spaces, with a space at each end, so
     * contains(" kind=Name ") only matches a whole pair. For example " keto=KetoExplore " matches,
     * but a class merely starting with KetoExplore would not.
     */
    static final String SCREENS = " http=SecondMainActivity category=SecondMainActivity article=SecondMainActivity search=SecondMainActivity"
            + " aerobics=AerobicActivity community=CommunityActivity keto=KetoExplore favorites=FavoriteActivity"
            + " exercise=ExerciseActivity prefs=OnBoardingMainActivity onboarding=OnBoardingMainActivity ";
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    /** MainActivity on the home page tab, with the activities its start opened cleared. */
    public static MainActivity homeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navController.navigate(R.id.newHome);
        // Idling runs the navigation; clearing the started-activity queue drops whatever the start
        // launched, so later getNextStartedActivity calls see only what a test triggers.
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    @Config(qualifiers = "night")
    public void homeTabLoadsItsPageStoresACategoryAndOpensOnboardingAndSearch() throws Exception {
        prefs.edit().putBoolean("showAssistant", true).commit();
        MainActivity activity = homeTab();
        WebView web = activity.findViewById(R.id.newHome_webView);
        // The night qualifier adds &dark after the common query.
        assertEquals("file:///android_asset/onboarding/newhome.html" + PARAMS + "&dark", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        assertFalse(activity.clearCacheOnLoad);
        waitFor(() -> CATEGORIES.contains(prefs.getString("randomCategory", "")));

        activity.findViewById(R.id.assistantImageView).performClick();
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), onboarding.getComponent().getClassName());
        // The assistant reports where it came from under the fromCardView key.
        assertEquals("fromRemyAssistant", onboarding.getStringExtra("fromCardView"));
        activity.findViewById(R.id.main_fab_voice).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("searchFragment", false));

        backToPage(activity); // the page's view is made again from the back stack
        web = activity.findViewById(R.id.newHome_webView);
        // The rebuilt view must load the same URL, with the dark flag still included.
        assertEquals("file:///android_asset/onboarding/newhome.html" + PARAMS + "&dark", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Goes to articleRead and pops back, idling after each step so the navigation runs; callers
     * look the web view up again afterwards because the old reference belongs to the earlier view.
     */
    static void backToPage(MainActivity activity) {
        activity.navController.navigate(R.id.articleRead);
        shadowOf(getMainLooper()).idle();
        activity.navController.popBackStack();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void everyLinkOfTheHomePageReachesItsScreen() throws Exception {
        MainActivity activity = homeTab();
        WebViewClient client = shadowOf((WebView) activity.findViewById(R.id.newHome_webView)).getWebViewClient();
        TreeSet<String> kinds = new TreeSet<>();
        // Collects every href in the bundled page in document order; &amp; is turned back into &
        // as a browser would do.
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(asset("onboarding/newhome.html"));
        while (links.find()) {
            String link = links.group(1).replace("&amp;", "&");
            String kind = link.startsWith("http") ? "http" : link.replaceAll("inapp://([a-z]+).*", "$1");
            kinds.add(kind);
            // Every link must be taken by the client (true) rather than loaded, and the view is
            // passed as null here.
            assertTrue(link, client.shouldOverrideUrlLoading(null, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // babyled and grouping change the navigation destination inside MainActivity instead
            // of starting an activity.
            if (kind.equals("babyled") || kind.equals("grouping")) {
                assertNull(started);
                assertEquals(kind.equals("babyled") ? R.id.babyLed : R.id.groupingFragment, activity.navController.getCurrentDestination().getId());
                continue;
            }
            String screen = started.getComponent().getClassName();
            assertTrue(link, SCREENS.contains(" " + kind + "=" + screen.substring(screen.lastIndexOf('.') + 1) + " "));
            switch (kind) {
                // Web links go on with their URL and params=true.
                case "http": assertEquals(link, started.getStringExtra("url")); assertTrue(started.getBooleanExtra("params", false)); break;
                case "category":
                    assertEquals(Uri.parse(link).getQueryParameter("name"), started.getStringExtra("name"));
                    // tag is true only when the link says tag=true, so a link without tag must
                    // arrive as false.
                    assertEquals("true".equals(Uri.parse(link).getQueryParameter("tag")), started.getBooleanExtra("tag", false));
                    break;
                case "article": assertEquals("1", started.getStringExtra("id")); break;
                case "search": assertTrue(started.getBooleanExtra("searchFragment", false)); break;
                case "prefs": assertEquals("changePrefs", started.getStringExtra("changePrefs")); break;
                case "exercise":
                    // The exercise link also writes dateClicked=1 and categoryName into
                    // preferences before starting the screen.
                    assertEquals("low.morning", started.getStringExtra("pack_name"));
                    assertEquals(0, started.getIntExtra("loop", -1));
                    assertTrue(started.getStringExtra("exercises").startsWith("[{\"name\":\"Arm circles\""));
                    assertEquals(1, prefs.getInt("dateClicked", 0));
                    assertEquals("Low Impact", prefs.getString("categoryName", null));
                    break;
                default: break;
            }
        }
        // A TreeSet keeps the kinds sorted and free of duplicates, so this fails if the page gains
        // or loses a kind of link.
        assertEquals("[aerobics, article, babyled, category, community, exercise, favorites, grouping, http, keto, onboarding, prefs, search]", kinds.toString());
    }

    @Test
    public void babyLedFromTheHomePageLoadsItsPageAndStoresACategory() throws Exception {
        MainActivity activity = homeTab();
        WebViewClient client = shadowOf((WebView) activity.findViewById(R.id.newHome_webView)).getWebViewClient();
        waitFor(() -> prefs.contains("randomCategory"));
        // The home page's own category is awaited and then removed, so the wait below can only
        // pass on a value stored after babyled opens.
        prefs.edit().remove("randomCategory").commit();

        client.shouldOverrideUrlLoading(null, "inapp://babyled");
        shadowOf(getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.newHome_webView);
        // The babyled page gets the common query without &dark, because this test runs without the
        // night qualifier.
        assertEquals("file:///android_asset/babyled/index.html" + PARAMS, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> CATEGORIES.contains(prefs.getString("randomCategory", "")));
        backToPage(activity);
        web = activity.findViewById(R.id.newHome_webView);
        assertEquals("file:///android_asset/babyled/index.html" + PARAMS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void groupsFromTheServerAreCachedAndAnAppOpensItsPage() throws Exception {
        MainActivity activity = homeTab();
        shadowOf((WebView) activity.findViewById(R.id.newHome_webView)).getWebViewClient()
                .shouldOverrideUrlLoading(null, "inapp://grouping");
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.groupingRecyclerView);
        // Three groups are expected, and their answer is then cached in preferences under
        // groupingDatas.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(prefs.getString("groupingDatas", "").contains("Stay healthy"));
        // Measuring and laying out a 1000x4000 box makes the RecyclerView create child views, and
        // getChildAt(2) below relies on all three rows being laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        ViewGroup apps = list.getChildAt(0).findViewById(R.id.grouping_apps);
        // The asking app itself is left out by the server.
        assertEquals(2, apps.getChildCount());
        // A group without apps shows none, not the group's before it.
        assertEquals(0, ((ViewGroup) list.getChildAt(2).findViewById(R.id.grouping_apps)).getChildCount());

        // This is the second app of the first group; its name, course.chibi, travels as appName
        // and is appended as a second appname after the common query.
        apps.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("course.chibi", started.getStringExtra("appName"));
        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class, started).setup().get();
        assertEquals("file:///android_asset/onboarding/newhome.html" + PARAMS + "&appname=course.chibi",
                shadowOf((WebView) other.findViewById(R.id.newHome_webView)).getLastLoadedUrl());
    }

    @Test
    public void aerobicsAndCommunityLoadTheirPages() throws Exception {
        AerobicActivity aerobics = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        assertEquals("file:///android_asset/onboarding/newhome.html" + PARAMS + "&appname=aerobics.workout.weightloss",
                shadowOf((WebView) aerobics.findViewById(R.id.newHome_webView)).getLastLoadedUrl());
        // randomAerobicCategory is expected to be one of these two.
        waitFor(() -> Arrays.asList("Dance Cardio", "Low Impact").contains(prefs.getString("randomAerobicCategory", "")));

        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        assertEquals("file:///android_asset/onboarding/home.html?&lang=en&appname=learn.all.anime.drawing",
                shadowOf((WebView) community.findViewById(R.id.community_webView)).getLastLoadedUrl());
    }

    @Test
    public void offlineCommunityRetriesUntilOnlineAndCancelLeaves() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting null makes the
        // connectivity manager report no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        WebView web = community.findViewById(R.id.community_webView);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // While still offline, the positive button replaces the dialog with a new one and loads
        // nothing.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the same positive button loads the community page.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/home.html?"));

        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The negative button on the offline dialog finishes the activity.
        assertTrue(offline.isFinishing());
    }

    /**
     * Reads a whole asset as UTF-8: \A matches only at the start of input, so next() returns
     * everything, while an empty asset makes next() throw NoSuchElementException.
     */
    public static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
