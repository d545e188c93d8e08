/*
 * Drives the app from the splash screen through the home banner list, a category's videos, tag
 * search, favourites, search, notification links, the settings return path and the home cache, all
 * inside Robolectric activities. Each test builds real activities and finds the screen a
 * navigation host shows through shown or home. It waits with waitFor until loads have filled a
 * RecyclerView, then reads row texts by binding every adapter position. Clicks are checked through
 * the next Intent the shadow activity recorded, and that Intent is often replayed into the next
 * activity, so one test can walk from splash to main to a second screen. Steps share
 * SharedPreferences, FavoriteStore and the statics HomeBannerFragment.categoryRequested and
 * MainActivity.keywords.
 */
package com.ixnonor.crafts.fragment;

import static com.ixnonor.crafts.MainLooper.waitFor;
import static com.ixnonor.crafts.Network.retryUnreachable;
import static com.ixnonor.crafts.Network.setOnline;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.others.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.FavoriteStore;
import learn.all.anime.drawing.R;

/** The start, home, category videos, search and favourites against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeFlowTest {
    /**
     * The home list's expected categories, in order. Index 0, "Featured", is not a search keyword,
     * so keyword checks use subList(1, 5), which is "Anime Eyes" to "Faces".
     */
    private static final List<String> CATEGORIES = asList("Featured", "Anime Eyes", "Hair", "Chibi", "Faces");
    /**
     * The Robolectric application, used to build intents, read strings and open preferences and
     * stores.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startReachesMainActivityShowingTheServersCategories() throws Exception {
        // startApp returns only once the home adapter holds five items, so these texts come from
        // the server's answer rather than an empty list.
        HomeBannerFragment home = home(startApp());
        assertEquals(CATEGORIES, texts(home.recyclerView, R.id.banner_name));
        // keywords is static on MainActivity and must hold every category except the first.
        assertEquals(CATEGORIES.subList(1, 5), MainActivity.keywords);
    }

    @Test
    public void aBannerOpensItsVideosAndAVideoItsWatchPage() throws Exception {
        MainActivity main = startApp();
        // Position 2 of CATEGORIES is "Hair", so the banner click must start an activity whose
        // "name" extra is "Hair".
        row(home(main).recyclerView, 2).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Hair", opened.getStringExtra("name"));

        // The recorded intent is replayed into a new SecondMainActivity, so the video screen
        // receives exactly the extras the banner set.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, opened).setup().get();
        VideoSlidingFragment videos = (VideoSlidingFragment) shown(second, R.id.main_content_fragment2);
        // The two videos, then the English search results for the category.
        waitFor(() -> videos.videoAdapter != null && videos.videoAdapter.getItemCount() > 2);
        // Only rows 0 and 1 have a fixed order, because they are the category's own videos. The
        // search results that follow are checked with contains.
        List<String> titles = texts(videos.recyclerView, R.id.video_title);
        assertEquals(asList("Long flowing hair in motion", "Spiky hair without stress"), titles.subList(0, 2));
        // View counts are shown formatted with a " views" suffix, e.g. 1.2M and 98K.
        assertEquals(asList("1.2M views", "98K views"), texts(videos.recyclerView, R.id.video_views).subList(0, 2));
        assertTrue(titles.contains("Anime hair: clumps, not strands"));

        // The first video opens SecondMainActivity again, this time carrying the watch page as its
        // "url" extra.
        row(videos.recyclerView, 0).performClick();
        Intent watch = shadowOf(second).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("https://videos.example/watch?v=v104", watch.getStringExtra("url"));
    }

    @Test
    public void tagSearchAndFavouritesModeListTheirVideos() throws Exception {
        // With "tag" true, "name" is a tag to search for, here "shading", rather than a category.
        Intent tagged = new Intent(app, SecondMainActivity.class).putExtra("name", "shading").putExtra("tag", true);
        VideoSlidingFragment videos = (VideoSlidingFragment) shown(
                Robolectric.buildActivity(SecondMainActivity.class, tagged).setup().get(), R.id.main_content_fragment2);
        // Waiting for at least three rows makes the first three titles a stable prefix in server
        // order.
        waitFor(() -> videos.videoAdapter != null && videos.videoAdapter.getItemCount() >= 3);
        assertEquals(asList("Long flowing hair in motion", "Shading the iris in three steps", "Side view faces made easy"),
                texts(videos.recyclerView, R.id.video_title).subList(0, 3));
        // The first "json" log line must equal the request URL: homeurl, then ?tag=shading, then
        // versionCode, then whatever getParamsForExistingQuery appends. Any change to how that URL
        // is assembled breaks this assertion.
        assertEquals("json data from server " + app.getString(R.string.homeurl) + "?tag=shading&versionCode=" + ApiClient.versionCode
                + new ApiClient(app, null, null).getParamsForExistingQuery(app), ShadowLog.getLogsForTag("json").get(0).msg);

        // The favourite is written straight into FavoriteStore under key "HAIR" before the screen
        // exists, so the favourites list has to read it back from the store.
        BannerItem hair = new BannerItem();
        hair.setName("Hair");
        new FavoriteStore(app).addFavorite("HAIR", hair);
        // The name "favourites" puts the video screen into favourites mode, which must list
        // exactly the one stored item.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class,
                new Intent(app, SecondMainActivity.class).putExtra("name", "favourites")).setup().get();
        VideoSlidingFragment favourites = (VideoSlidingFragment) shown(second, R.id.main_content_fragment2);
        waitFor(() -> favourites.videoAdapter != null && favourites.videoAdapter.getItemCount() == 1);
        // The row opens its category by the item's name "Hair", not by the store key "HAIR".
        row(favourites.recyclerView, 0).performClick();
        assertEquals("Hair", shadowOf(second).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void aFailedVideoRequestDropsTheProgressAndSaysSo() throws Exception {
        // The network is cut before the activity is built, so the first video request is made
        // while offline.
        setOnline(false);
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class,
                new Intent(app, SecondMainActivity.class).putExtra("name", "Hair")).setup().get();
        VideoSlidingFragment videos = (VideoSlidingFragment) shown(second, R.id.main_content_fragment2);
        retryUnreachable(videos.apiClient.getClient());
        // A failed request must both show the no_internet toast and hide progressView; the toast
        // is awaited first because failure is reported asynchronously.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, second.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void searchFiltersAsOneTypesAndShowsNoResults() throws Exception {
        MainActivity main = startApp();
        // The voice button on home starts the search screen, whose intent is replayed into
        // SecondMainActivity.
        home(main).voiceFab.performClick();
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SearchFragment search = (SearchFragment) shown(second, R.id.main_content_fragment2);
        // An empty search box lists all keywords, which are categories 1 to 4.
        assertEquals(CATEGORIES.subList(1, 5), texts(search.recyclerView, R.id.search_keyword));

        // Filtering takes effect on setText with no wait. "zz" matches nothing, so the adapter is
        // empty and noResultsView shows.
        search.searchBox.setText("zz");
        assertEquals(0, search.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.noResultsView.getVisibility());

        // "HA" matching "Hair" shows the filter ignores case; with one match, noResultsView is
        // hidden again.
        search.searchBox.setText("HA");
        assertEquals(asList("Hair"), texts(search.recyclerView, R.id.search_keyword));
        assertEquals(View.GONE, search.noResultsView.getVisibility());
        row(search.recyclerView, 0).performClick();
        assertEquals("Hair", shadowOf(second).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void aToggledFavouriteIsListedInFavourites() throws Exception {
        // Row 1 is "Anime Eyes"; its banner_favorite view toggles that category as a favourite.
        row(home(startApp()).recyclerView, 1).findViewById(R.id.banner_favorite).performClick();
        MainActivity next = startApp(); // a later start keeps it
        // The favourites screen, reached through the favs menu item, lists only the toggled name.
        assertEquals(asList("Anime Eyes"), texts(openFavourites(next), R.id.favorite_name));

        // A second click on the same heart removes the favourite; the next start must not list it.
        row(home(next).recyclerView, 1).findViewById(R.id.banner_favorite).performClick();
        RecyclerView none = openFavourites(startApp()); // and a removed one stays removed
        // With no favourites, the list is hidden and its sibling noDataLayout is shown instead.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, ((View) none.getParent()).findViewById(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void aNotificationLinkIsOpenedAndNotificationsAreAskedForOnce() throws Exception {
        // A notification link reaches SplashScreen as the "link" extra and must survive the
        // hand-off into MainActivity.
        Intent link = new Intent(app, SplashScreen.class).putExtra("link", "https://content.example/article/2");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // An article link opens SecondMainActivity with the link's last path segment, "2", as the
        // "id" extra.
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("2", reader.getStringExtra("id"));
        // The first MainActivity start asks for POST_NOTIFICATIONS.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A video link given straight to MainActivity is opened with the whole link as the "url"
        // extra.
        Intent page = new Intent(app, MainActivity.class).putExtra("link", "https://videos.example/watch?v=v104");
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, page).setup();
        assertEquals("https://videos.example/watch?v=v104", shadowOf(again.get()).getNextStartedActivity().getStringExtra("url"));
        // This later start requests no permission, matching the test name's rule that
        // notifications are asked for once.
        assertNull(shadowOf(again.get()).getLastRequestedPermission());
        // Clearing the recorded starts leaves the null check below sensitive only to what the
        // recreated activity starts.
        shadowOf(again.get()).clearNextStartedActivities();
        again.recreate(); // a rotation does not open the link again
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void settingsInTheSecondScreenReturnsToTheSettingsTab() {
        // main is kept as a controller so the settings intent can later be delivered to it with
        // newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // "searchFragment" true opens the second screen on search, whose menu holds settings_menu.
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class,
                new Intent(app, SecondMainActivity.class).putExtra("searchFragment", true)).setup().get();
        shadowOf(second).clickMenuItem(R.id.settings_menu);
        Intent back = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent goes to the existing MainActivity as a new intent. The main looper is then
        // idled so navigation finishes before the destination is read.
        main.newIntent(back);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.settingsFragment, main.get().navController.getCurrentDestination().getId());
    }

    @Test
    public void formatCountShowsOneDecimalOnlyBelowTenUnits() {
        // Worked cases: 999 stays plain, while 1234 becomes 1.2k because it is below ten
        // thousands. 98100 becomes 98k with no decimal, 999999 gives 999k rather than 1000k or 1M,
        // 1204000 gives 1.2M, and -1500 keeps its sign.
        assertEquals("999", VideoSlidingFragment.formatCount(999));
        assertEquals("1k", VideoSlidingFragment.formatCount(1000));
        assertEquals("1.2k", VideoSlidingFragment.formatCount(1234));
        assertEquals("98k", VideoSlidingFragment.formatCount(98100));
        assertEquals("999k", VideoSlidingFragment.formatCount(999999));
        assertEquals("1.2M", VideoSlidingFragment.formatCount(1204000));
        assertEquals("-1.5k", VideoSlidingFragment.formatCount(-1500));
    }

    @Test
    public void homeShowsTheCacheThenTheChangedAnswerAndDoesNotReloadAnUnchangedOne() throws Exception {
        FavoriteStore store = new FavoriteStore(app);
        // A one-item cache under "main" with category "Old" lets the test tell the cached list
        // from the server's five categories.
        store.saveJson("[{\"category\":\"Old\",\"imgurl\":\"\"}]", "main");
        // categoryRequested is static and outlives activities in one JVM; clearing it makes the
        // fragment request categories again.
        HomeBannerFragment.categoryRequested = false; // as in a new process
        // Started but not yet idle, so the server's answer can't have been handled.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).create().start();
        HomeBannerFragment home = home(first.get());
        // Before resume only the cache is shown, so the list holds just "Old".
        assertEquals(asList("Old"), texts(home.recyclerView, R.id.banner_name));
        // Resuming and showing the activity lets the request's answer be handled, after which the
        // list becomes all five categories.
        first.resume().visible();
        waitFor(() -> home.recyclerView.getAdapter().getItemCount() == 5);
        assertEquals(CATEGORIES, texts(home.recyclerView, R.id.banner_name));

        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Removing randomCategory turns its reappearance into the signal that the next answer has
        // been handled.
        prefs.edit().remove("randomCategory").commit();
        HomeBannerFragment.categoryRequested = false; // a new process
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create().start();
        HomeBannerFragment next = home(second.get());
        // The adapter built from the cache is kept to compare by identity once the answer arrives.
        RecyclerView.Adapter<?> fromCache = next.recyclerView.getAdapter();
        assertEquals(CATEGORIES, texts(next.recyclerView, R.id.banner_name));
        second.resume().visible();
        waitFor(() -> prefs.contains("randomCategory")); // the answer has come
        // The answer equals the cache, so the adapter must not have been replaced.
        assertSame(fromCache, next.recyclerView.getAdapter());
    }

    @Test
    public void offlineHomeAsksUntilRetryFindsANetworkThenShowsTheCache() throws Exception {
        // The home answer is fetched directly with versionCode=1 and saved as cache "main", so the
        // cache holds the same categories the server serves.
        try (java.io.InputStream in = new URL(app.getString(R.string.homeurl) + "?versionCode=1").openStream()) {
            new FavoriteStore(app).saveJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), "main");
        }
        // Offline from the start: even with a cache, home must show a dialog and set no adapter.
        setOnline(false);
        HomeBannerFragment home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(home.recyclerView.getAdapter());

        // The positive button retries. While still offline a new dialog replaces the old one,
        // which is why the wait compares dialogs by identity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertNull(home.recyclerView.getAdapter());

        // Once back online, a retry must set bannerAdapter on the list and show the cached
        // categories.
        setOnline(true);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.recyclerView.getAdapter() != null);
        assertSame(home.bannerAdapter, home.recyclerView.getAdapter());
        assertEquals(CATEGORIES, texts(home.recyclerView, R.id.banner_name));
    }

    /**
     * Goes from SplashScreen to MainActivity and waits until home shows five items, so every
     * caller starts from a fully loaded home.
     */
    private MainActivity startApp() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash starts MainActivity asynchronously, so its intent is awaited with peek before
        // it is taken and replayed.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        HomeBannerFragment home = home(main);
        waitFor(() -> home.recyclerView.getAdapter() != null && home.recyclerView.getAdapter().getItemCount() == 5);
        return main;
    }

    /**
     * Opens favourites from the favs menu item by replaying the recorded intent into
     * FavoriteActivity, and returns its list view.
     */
    private RecyclerView openFavourites(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.favs);
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return favourites.findViewById(R.id.favoriteRecyclerView);
    }

    /**
     * The home screen is whatever the main navigation host currently shows, cast to
     * HomeBannerFragment.
     */
    private static HomeBannerFragment home(MainActivity main) {
        return (HomeBannerFragment) shown(main, R.id.nav_host_fragment_main);
    }

    /**
     * hostId holds a navigation host fragment; the current screen is the primary navigation
     * fragment of that host's child manager.
     */
    private static Fragment shown(AppCompatActivity activity, int hostId) {
        return activity.getSupportFragmentManager().findFragmentById(hostId).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The laid-out row at position. */
    private static View row(RecyclerView list, int position) throws Exception {
        // Rows appear only after layout, so this waits until the position has a view holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view textId in every row of the list, as the adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView list, int textId) {
        // The raw type lets createViewHolder and bindViewHolder accept any adapter without knowing
        // its holder class.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding each position into a fresh holder of its own view type reads every row,
            // including off-screen ones, without depending on layout.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }
}
