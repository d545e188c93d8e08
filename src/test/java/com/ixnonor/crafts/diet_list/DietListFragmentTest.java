/*
 * Drives DietListFragment under Robolectric and checks both what reaches the screen and what lands
 * in the app's shared preferences. Each test seeds preferences first, then calls start, which
 * attaches a new fragment to a bare activity. waitFor then runs the main looper until the fetched
 * list has produced an adapter. row forces a layout pass so view holders exist, and text reads one
 * TextView from a row. The chosen course, the cached JSON for each course and the date seed are
 * all seen through the one preferences file the fragment also uses.
 */
package com.ixnonor.crafts.diet_list;

import static com.ixnonor.crafts.MainLooper.waitFor;
import static com.ixnonor.crafts.Network.retryUnreachable;
import static com.ixnonor.crafts.Network.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import api.ApiClient;
import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Values put here before start are read by the fragment, and the fragment's writes show up
     * here, as the cache tests rely on.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Set by start and kept so a test can ask its shadow for the next started activity.
     */
    private AppCompatActivity activity;

    /**
     * Call this only after seeding prefs, because the fragment reads them while its view is
     * created. commitNow runs the transaction at once, so the fragment's views and fields exist
     * when this returns.
     */
    private DietListFragment start() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DietListFragment fragment = new DietListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * RecyclerView creates view holders only during layout, so without this measure and layout
     * pass findViewHolderForAdapterPosition returns null. A height of 4000 px fits every row of
     * these short lists; a row that did not fit would still be null and throw here.
     */
    private static View row(DietListFragment f, int position) {
        RecyclerView rv = f.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsServerPlansAndRowOpensItsLessonForItsCourse() throws Exception {
        DietListFragment f = start();
        // The wheel shows from view creation until the answer arrives, which comes later than the
        // main thread's first pass.
        assertEquals(View.VISIBLE, f.progressBar.getVisibility());
        // adapter stays null until the fetched list is bound, so it serves as the done signal.
        waitFor(() -> f.adapter != null);
        assertEquals(View.GONE, f.progressBar.getVisibility());
        // With no course chosen, the raw answer is cached under the plain key.
        assertTrue(prefs.getString("dietListJson", "").contains("course.chibi"));
        assertEquals(2, f.adapter.getItemCount());

        View first = row(f, 0);
        assertEquals("Anime Basics", text(first, R.id.diet_item_name));
        assertEquals("3 lessons, 10 minutes a day", text(first, R.id.diet_item_description));
        assertEquals("Every artist was first an amateur.", text(first, R.id.diet_item_quote));
        assertEquals("Proportions \u00b7 Clean lines", text(first, R.id.diet_item_goals));
        assertFalse(text(first, R.id.diet_item_badge).isEmpty());
        assertEquals("Chibi Characters", text(row(f, 1), R.id.diet_item_name));

        // Tapping a plan row stores its course id and name, then opens the lesson screen with a
        // URL built from that id.
        first.findViewById(R.id.diet_item_card).performClick();
        assertEquals("course.anime.basics", prefs.getString("currentCourseId", ""));
        assertEquals("Anime Basics", prefs.getString("currentCourseName", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://courses.example/app-console/lesson.php?course=course.anime.basics&fromLessonModule",
                next.getStringExtra("url"));
        // The second tap overwrites the stored course, so each tap sets it anew instead of keeping
        // the first choice.
        row(f, 1).findViewById(R.id.diet_item_card).performClick(); // another course, tapped after back
        assertEquals("course.chibi", prefs.getString("currentCourseId", ""));
    }

    @Test
    public void courseChipLoadsTheCourseUnderItsOwnCacheKey() throws Exception {
        // With a course list saved, an extra first row holds one chip per course, so the count is
        // 3 rather than 2.
        prefs.edit().putString("courseVisibility", "[{\"name\":\"Anime Basics\",\"package_name\":\"course.anime.basics\"},"
                + "{\"name\":\"Chibi Characters\",\"package_name\":\"course.chibi\"}]").commit();
        DietListFragment f = start();
        waitFor(() -> f.adapter != null);
        assertEquals(3, f.adapter.getItemCount());
        ChipGroup chips = row(f, 0).findViewById(R.id.diet_course_chips);
        assertEquals(2, chips.getChildCount());

        // Chip 1 is the second entry; picking it stores that course and fetches its own lessons.
        chips.getChildAt(1).performClick();
        assertEquals("course.chibi", prefs.getString("currentCourseId", ""));
        assertEquals("Chibi Characters", prefs.getString("currentCourseName", ""));
        // The course's two lessons replace dietItems.
        waitFor(() -> f.dietItems.size() == 2 && f.dietItems.get(0).getName().equals("Chibi bodies"));
        assertEquals("Chibi faces", f.dietItems.get(1).getName());
        // Each course's answer is cached under dietListJson_ plus its id, and the plain key keeps
        // only the general list.
        assertTrue(prefs.getString("dietListJson_course.chibi", "").contains("chibi.faces"));
        assertFalse(prefs.getString("dietListJson", "").contains("chibi.faces"));
        // Row 1 holds the first lesson because row 0 is still the chip row.
        assertEquals("Chibi bodies", text(row(f, 1), R.id.diet_item_name));
        row(f, 1).findViewById(R.id.diet_item_card).performClick(); // a lesson row keeps its course
        assertEquals("course.chibi", prefs.getString("currentCourseId", ""));
    }

    /**
     * Fetches the same answer the fragment would get by adding the client's query parameters to
     * the home request. The query argument appends more parameters, such as a course's appname.
     */
    private String answer(String query) throws Exception {
        String url = "https://courses.example/app-console/get-learn-series-api.php?page=home&type=home"
                + new ApiClient(app, null, null).getParamsForExistingQuery(app) + query;
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void aRefreshDoesNotRedrawTheCachedList() throws Exception {
        String answer = answer("");
        prefs.edit().putString("dietListJson", answer).commit();

        DietListFragment f = start();
        // The cached answer is drawn synchronously inside start, before any fetch can return.
        RecyclerView.Adapter<?> drawn = f.adapter;
        assertEquals(2, drawn.getItemCount());
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // start stores today's date, in this pattern, as the seed.
        assertEquals(today, prefs.getString("courseDataSeed", ""));

        // The refresh runs on the API client's pool. Waiting for one completed task, then idling
        // the main looper, lets its callback run before the asserts.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.apiClient.getClient().getThreadPool();
        waitFor(() -> pool.getCompletedTaskCount() >= 1);
        shadowOf(Looper.getMainLooper()).idle();
        // It must be the same adapter instance: a refresh that returns the cached answer does not
        // rebuild the list.
        assertSame(drawn, f.adapter);
        assertEquals(2, f.dietItems.size());
        assertEquals(answer, prefs.getString("dietListJson", ""));
    }

    @Test
    public void aCachedCourseIsDrawnOnceEachTimeTheViewIsCreated() throws Exception {
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // A seed from today plus the course's cached answer let start draw without waiting on the
        // network.
        prefs.edit().putString("currentCourseId", "course.chibi").putString("courseDataSeed", today)
                .putString("dietListJson_course.chibi", answer("&appname=course.chibi")).commit();
        DietListFragment f = start();
        assertEquals(2, f.adapter.getItemCount());
        assertEquals(View.GONE, f.progressBar.getVisibility());

        // Detaching and attaching destroys and rebuilds the view. The list must be drawn once more
        // without doubling, so it still has 2 items.
        activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow(); // back from the back stack
        assertEquals(2, f.adapter.getItemCount());
        assertEquals("Chibi bodies", text(row(f, 0), R.id.diet_item_name));
    }

    @Test
    public void aFailedFirstFetchOffersRetry() throws Exception {
        setOnline(false);
        DietListFragment f = start();
        AlertDialog offline = retryUnreachable(f.apiClient.getClient());
        // offline is the latest dialog before the wait; the wait ends when a newer one, the retry
        // offer, is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offline);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Nothing was fetched or cached, so the wheel stays and no items are listed.
        assertEquals(View.VISIBLE, f.progressBar.getVisibility());
        assertEquals(0, f.dietItems.size());
    }
}
