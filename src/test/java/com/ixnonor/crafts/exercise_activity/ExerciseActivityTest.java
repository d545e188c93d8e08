/*
 * Runs a two-exercise workout from start to finish under Robolectric, with the workout's clock
 * driven by advancing the paused main looper. The activity is started with a JSON list of
 * exercises, and the test checks the notification that the started foreground service posts. It
 * then lets time pass until the next exercise and uses the list sheet to jump back. Finally it
 * waits for the hand-off to the finish screen and checks the totals saved in preferences.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import learn.all.anime.drawing.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    /**
     * The duration (seconds) and met of each entry feed the totals asserted at the end.
     */
    private static final String EXERCISES = "[{\"name\":\"March in place\",\"duration\":2,\"met\":6,\"image\":\"https://content.example/img/workout.png\",\"description\":\"Lift your knees.\"},"
            + "{\"name\":\"Grapevine\",\"duration\":3,\"met\":3,\"image\":\"https://content.example/img/plan.png\",\"description\":\"Cross one foot.\"}]";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by whole seconds and runs every task that falls due; 0
     * runs only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the countdown run, a second at a time, until done (at most ten seconds). */
    private static void idleUntil(BooleanSupplier done) {
        // The cap of ten steps makes a countdown that never finishes fail at the next assert
        // instead of hanging.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            idle(1);
        }
    }

    @Test
    public void workoutWalksFromTheFirstExerciseToTheFinishScreen() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The notification title is taken from this name.
        prefs.edit().putString("categoryName", "Dance Cardio").commit();
        // As HomeWebViewClient hands over a workout link.
        Intent start = new Intent(app, ExerciseActivity.class)
                .putExtra("exercises", EXERCISES).putExtra("loop", 0).putExtra("pack_name", "dance.warmup");
        // setup runs through resume, so the first exercise is already shown and the service
        // already started.
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, start).setup().get();
        TextView name = activity.findViewById(R.id.exerciseName);
        assertEquals("March in place", name.getText().toString());

        // The started service posts the foreground notification that leads back to the workout.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("March in place", service.getStringExtra("walkingName"));
        // Robolectric only records started services, so the service is built from the captured
        // intent and its start command is run by hand.
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(foreground).getLastForegroundNotification();
        assertEquals("Dance Cardio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("March in place", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification reopens ExerciseActivity.
        assertEquals(ExerciseActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // March in place lasts 2 s, so about two one-second steps reach Grapevine.
        idleUntil(() -> name.getText().toString().equals("Grapevine"));
        assertEquals("Grapevine", name.getText().toString());
        // Each new exercise starts the service again with the new name.
        assertEquals("Grapevine", shadowOf(app).getNextStartedService().getStringExtra("walkingName"));

        // The list marks the current exercise; tapping the first one goes back to it.
        activity.findViewById(R.id.listButton).performClick();
        // idle(0) runs the pending transaction so the sheet is added under its tag.
        idle(0);
        ExerciseListBottomSheet sheet = (ExerciseListBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("exerciseList");
        RecyclerView list = sheet.getView().findViewById(R.id.itemsRecyclerView);
        // The sheet's list gets a manual layout so its rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        int marked = activity.getColor(R.color.exercise_current_row);
        assertNotEquals(marked, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        // Row 1 carries the marked color because Grapevine is current.
        assertEquals(marked, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        // Tapping row 0 returns to the first exercise and dismisses the sheet.
        list.getChildAt(0).performClick();
        idle(0);
        assertEquals("March in place", name.getText().toString());
        assertTrue(sheet.isRemoving() || sheet.getDialog() == null);

        // After the jump back, March in place runs again for 2 s and Grapevine for 3 s before the
        // activity finishes.
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("dance.warmup", finish.getStringExtra("pack_name"));
        // 2 s + 2 s at MET 6 and 3 s at MET 3: 7 s and (24 + 9) / 60 MET-minutes.
        assertEquals(7L, prefs.getLong("totalWorkoutTime", 0));
        // 33 / 60 = 0.55; the delta absorbs float rounding.
        assertEquals(0.55f, prefs.getFloat("metValueSum", 0f), 0.001f);
    }
}
