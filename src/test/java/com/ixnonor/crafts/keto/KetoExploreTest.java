/*
 * Tests KetoExplore's plan list: plans chosen by the stored pref "g", the caches it writes, a day
 * button starting SecondMainActivity, showPlans ignoring a plan without days, and an offline first
 * load offering a retry dialog. row forces a fixed measure and layout so view holders exist at
 * once, and the preference file carries the cached JSON between setup and assertions.
 */
package com.ixnonor.crafts.keto;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class KetoExploreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Measuring and laying out at an exact 1080 by 4000 makes every row bind synchronously, so
     * view holders exist without any wait.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsThePlansForStoredPrefsAndADayOpensItsPage() throws Exception {
        // "g" set to "man" picks the plans: the list and ketojsonval include "Muscle Keto" but not
        // "Her Fat Burn".
        prefs.edit().putString("g", "man").commit();
        KetoExplore activity = Robolectric.buildActivity(KetoExplore.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.you_recycler_view);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        // exploreRecipes holds each listed plan's name and category, in list order.
        assertEquals("[{\"name\":\"Keto Starter Week\",\"category\":\"Beginner\"},{\"name\":\"Muscle Keto\",\"category\":\"Strength\"}]",
                prefs.getString("exploreRecipes", ""));
        assertTrue(prefs.getString("ketojsonval", "").contains("Muscle Keto"));
        assertFalse(prefs.getString("ketojsonval", "").contains("Her Fat Burn"));

        View first = row(rv, 0);
        assertEquals("Keto Starter Week", ((TextView) first.findViewById(R.id.keto_plan_name)).getText().toString());
        assertEquals("Muscle Keto", ((TextView) row(rv, 1).findViewById(R.id.keto_plan_name)).getText().toString());
        ViewGroup days = first.findViewById(R.id.keto_plan_days);
        // The first plan has three day buttons; clicking index 1 opens day=2.
        assertEquals(3, days.getChildCount());
        days.getChildAt(1).performClick();
        // currentAppName is written when a day is opened.
        assertEquals("keto.weightloss.diet.plan", prefs.getString("currentAppName", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        // The day's URL is passed unchanged as the "url" extra.
        assertEquals("https://recipes.example/api/keto_day.php?plan=k1&day=2&fromVideoPlan", next.getStringExtra("url"));
    }

    @Test
    public void planWithoutDaysLeavesTheListAsItWas() {
        // A cached plan with one day is shown from ketojsonval as soon as setup finishes.
        prefs.edit().putString("ketojsonval", "{\"plans\":{\"all\":[{\"name\":\"A\",\"cat\":\"c\",\"days\":[\"https://recipes.example/d?fromVideoPlan\"]}]}}").commit();
        KetoExplore activity = Robolectric.buildActivity(KetoExplore.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.you_recycler_view);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        assertEquals(1, shown.getItemCount());

        // A plan with no days array is rejected: the adapter, its one row "A" and exploreRecipes
        // all stay as before.
        activity.showPlans("{\"plans\":{\"all\":[{\"name\":\"B\",\"cat\":\"c\"}]}}");
        assertSame(shown, rv.getAdapter());
        assertEquals(1, shown.getItemCount());
        assertEquals("A", ((TextView) row(rv, 0).findViewById(R.id.keto_plan_name)).getText().toString());
        // exploreRecipes stores the JSON "cat" value under the key "category".
        assertEquals("[{\"name\":\"A\",\"category\":\"c\"}]", prefs.getString("exploreRecipes", ""));
    }

    @Test
    public void aFailedFirstDownloadOffersRetry() throws Exception {
        setOnline(false);
        KetoExplore activity = Robolectric.buildActivity(KetoExplore.class).setup().get();
        // retryUnreachable returns the current dialog. Waiting for a different dialog shows a new
        // retry prompt appeared, while the list still has no adapter.
        AlertDialog offline = retryUnreachable(activity.apiClient.getClient());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offline);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.you_recycler_view)).getAdapter());
    }
}
