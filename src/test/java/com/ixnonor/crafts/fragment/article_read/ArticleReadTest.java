/*
 * Tests the article tab of MainActivity: the list loaded from the server, the daily cache, parsing
 * of incomplete JSON, and the failure snackbar with retry. openTab selects the tab in the bottom
 * navigation, idles, and returns the host's primary navigation fragment. rows counts adapter
 * items, and idle and waitFor step the main looper 100 ms at a time. Cache state lives in the
 * preference keys jsonval, jsonvalLength, articleSeed and articleDataSeed, which carry over
 * between the activity starts inside one test.
 */
package com.ixnonor.crafts.fragment.article_read;

import com.ixnonor.crafts.MainLooper;
import com.ixnonor.crafts.Network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same package-named preferences file the app writes its article cache to.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
    /**
     * A one-article cache. Its length of 1 differs from the server's 3, so the row count shows
     * whether the cache or a fetch was used.
     */
    private static final String CACHED = "[{\"id\":9,\"Title\":\"Cached only\",\"Author\":\"Ann\",\"img\":[\"x\"],\"decsription\":[\"p\"]}]";

    @Test
    public void tabListsServerArticlesAndLaterStartOfTheDayShowsCacheWithoutAsking() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleRead tab = openTab(activity);
        // The first start has no cache, so it fetches and shows three articles.
        waitFor(() -> rows(tab) == 3);
        RecyclerView list = tab.view.findViewById(R.id.articleRecyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Five tips for drawing anime eyes", ((TextView) row.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("Mika Sato", ((TextView) row.findViewById(R.id.articleAuthor)).getText().toString());
        // A fetch records its article count in jsonvalLength.
        assertEquals(3, prefs.getInt("jsonvalLength", 0));
        row.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        // Clicking a row opens the reader with the article id as a string extra, here "1".
        assertEquals("1", reader.getStringExtra("id"));

        // The first start filled the cache; the next start is the day's refresh (it stores articleSeed).
        openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The second start stores a non-empty articleSeed, which marks that the day's refresh has
        // run.
        waitFor(() -> !prefs.getString("articleSeed", "").isEmpty());

        // A later start the same day shows the cache and asks nothing: a fetch would store 3 again.
        prefs.edit().putString("jsonval", CACHED).putInt("jsonvalLength", 1).commit();
        ArticleRead third = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, rows(third));
        // Thirty idles of 100 ms give a stray fetch three seconds of looper time to land; the
        // count must still be 1.
        for (int i = 0; i < 30; i++) idle();
        assertEquals(1, rows(third));
        assertEquals(1, prefs.getInt("jsonvalLength", 0));
        assertEquals(CACHED, prefs.getString("jsonval", ""));
    }

    @Test
    public void parseKeepsItemWithMissingFieldsAndIgnoresArrayWithNonObject() {
        // articleDataSeed is set to today's date in the dd-MMM-yyyy form that today builds, and
        // the cache holds one article.
        prefs.edit().putString("jsonval", CACHED).putString("articleDataSeed", today()).commit();
        ArticleRead tab = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // An item without Author still yields a row, whose author text is empty.
        tab.parseArticles("[{\"id\":5,\"Title\":\"Only a title\"}]");
        RecyclerView list = tab.view.findViewById(R.id.articleRecyclerView);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Only a title", ((TextView) row.findViewById(R.id.articleTitle)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.articleAuthor)).getText().toString());

        // An array holding a non-object, 7, is rejected as a whole: the adapter object and its
        // single row stay as they were.
        tab.parseArticles("[{\"id\":6,\"Title\":\"Fine\"}, 7]");
        assertSame(adapter, list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstDownloadSaysSoAndRetryAsksAgain() throws Exception {
        // Failing requests must be restored in finally, or later tests in the same JVM would keep
        // failing.
        Network.failIonRequests();
        ArticleRead tab;
        try {
            tab = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            waitFor(() -> text(tab, R.id.snackbar_action) != null);
        } finally {
            Network.restoreIonRequests();
        }
        // The snackbar reports no_internet, and its action retries; after the retry the three
        // server articles load.
        assertEquals(context.getString(R.string.no_internet), text(tab, R.id.snackbar_text));
        tab.getActivity().findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> rows(tab) == 3);
    }

    private static String text(ArticleRead tab, int id) {
        TextView view = tab.getActivity().findViewById(id);
        // Returns null when the view is missing or not visible, so waitFor keeps waiting until the
        // snackbar appears.
        return view == null || view.getVisibility() != android.view.View.VISIBLE ? null : view.getText().toString();
    }

    private static String today() {
        return new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    private static ArticleRead openTab(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.articleRead);
        // Navigation runs on the looper, so it must be idled before the primary fragment is the
        // article tab.
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main);
        return (ArticleRead) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int rows(ArticleRead tab) {
        RecyclerView list = tab.view.findViewById(R.id.articleRecyclerView);
        // Returns 0 while no adapter is set yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void idle() {
        MainLooper.idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(condition, Duration.ofMillis(100));
    }
}
