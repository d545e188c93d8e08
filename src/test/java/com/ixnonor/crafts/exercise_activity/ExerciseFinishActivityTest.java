/*
 * Checks the finish screen for a workout done on day 9, with one earlier finish on the same day
 * and running totals already saved in preferences. The test seeds those values, then starts the
 * activity. It then checks the week header, the day ticks, the totals shown and the finish record
 * that gets appended. Next it shares a capture through the FileProvider and presses done. Last, it
 * lets the sound clips play out and tears the activity down to check that every media player was
 * released.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedFinishOnDayNineTicksTwoDaysOfWeekTwo() throws Exception {
        // FileProvider keeps the roots of the first test's storage folder; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection is needed to reach it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The sound clips are short tones; Robolectric's player needs to be told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Every player the activity creates is collected, so the end can check that all of them
        // were released.
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("dateClicked", 9)
                .putString("finishedData", "[{\"finishCatName\":\"dance.warmup\",\"finishDay\":9}]")
                .putLong("totalWorkoutTime", 135).putFloat("metValueSum", 12.5f).commit();

        ActivityController<ExerciseFinishActivity> controller = Robolectric.buildActivity(ExerciseFinishActivity.class,
                new Intent(app, ExerciseFinishActivity.class).putExtra("pack_name", "dance.warmup")).setup();
        ExerciseFinishActivity activity = controller.get();

        // Day 9 puts the header in week 2.
        assertEquals("dance.warmup week 2", ((TextView) activity.findViewById(R.id.textViewPack)).getText().toString());
        int[] ticks = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.daySevenTick};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        // Only the ticks for days one and two show; three and seven stay hidden.
        for (int i = 0; i < ticks.length; i++) {
            assertEquals(shown[i], activity.findViewById(ticks[i]).getVisibility());
        }
        // Day two's label gives way to its tick.
        assertEquals(View.GONE, activity.findViewById(R.id.dayTwoText).getVisibility());
        // 135 s is shown as 2 minutes.
        assertEquals("2", ((TextView) activity.findViewById(R.id.totalWorkoutTime)).getText().toString());
        assertEquals("Min total", ((TextView) activity.findViewById(R.id.minTotal)).getText().toString());
        // The MET sum of 12.5 is shown as 13.
        assertEquals("13", ((TextView) activity.findViewById(R.id.caloriesBurned)).getText().toString());
        // Finishing appends a record, so the seeded record plus this one make two, and the new one
        // comes last with day 9.
        JSONArray finished = new JSONArray(activity.prefs.getString("finishedData", ""));
        assertEquals(2, finished.length());
        assertEquals(9, finished.getJSONObject(1).getInt("finishDay"));

        // Share sends the capture through the FileProvider; done returns to MainActivity.
        activity.findViewById(R.id.shareCardView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share starts a chooser whose wrapped intent is the actual ACTION_SEND.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("learn.all.anime.drawing.my.package.name.provider", image.getAuthority());
        // Reading one byte shows that the capture was written and the content URI resolves.
        assertTrue(app.getContentResolver().openInputStream(image).read() >= 0);

        activity.findViewById(R.id.doneCardView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The day-end clip follows the applause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        // After 6300 ms the second clip must be playing.
        assertTrue(activity.mediaPlayer.isPlaying());
        // Tearing the activity down must release both players, leaving each in END.
        controller.pause().stop().destroy();
        assertEquals(2, players.size()); // the applause and the day-end clip, both released
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }
}
