/*
 * Runs a countdown workout with one Runnable that the main-thread Handler posts every second.
 * jumpTo always cancels the pending tick before it shows an exercise and posts a new one, so only
 * one countdown runs. Each tick adds to the totals, which carry over across jumps, and moves on to
 * the next exercise or to finishWorkout after the last one.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.List;

import learn.all.anime.drawing.R;
import model.Exercise;

/**
 * One workout: the exercises of the "exercises" extra, starting at index "loop", each shown with
 * its countdown of "duration" seconds. The current index is written back into the intent's "loop",
 * where ExerciseListBottomSheet reads it. ForegroundService keeps a notification with the current
 * exercise's name while the workout runs. After the last exercise the seconds spent
 * ("totalWorkoutTime") and the MET-minutes done ("metValueSum", the kilocalories of a 60 kg
 * person) are stored and ExerciseFinishActivity opens with "pack_name".
 */
public class ExerciseActivity extends AppCompatActivity {

    List<Exercise> exercises;
    String packName;
    int current;
    int secondsLeft;
    long totalSeconds;
    double metMinutes;
    final Handler handler = new Handler(Looper.getMainLooper());
    TextView countText, nameText, timerText, descriptionText;
    ImageView exerciseImage;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            totalSeconds++;
            // Adds one second's share of the MET value. Example: an exercise with MET 8 that runs
            // for 30 seconds adds 8 * 30 / 60 = 4.
            metMinutes += exercises.get(current).getMet() / 60.0;
            secondsLeft--;
            // Example with a duration of 3: the ticks show 2, then 1, and the third tick moves on,
            // so an exercise lasts its duration in seconds. A duration of 0 or less moves on after
            // one tick.
            if (secondsLeft > 0) {
                timerText.setText(String.valueOf(secondsLeft));
                handler.postDelayed(this, 1000);
            } else if (current + 1 < exercises.size()) {
                jumpTo(current + 1);
            } else {
                finishWorkout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        exercises = Exercise.parser.parse(getIntent().getStringExtra("exercises"));
        packName = getIntent().getStringExtra("pack_name");
        if (exercises.isEmpty()) {
            // An empty workout closes at once, before any view is looked up or any tick is posted.
            finish();
            return;
        }
        countText = findViewById(R.id.exerciseCount);
        nameText = findViewById(R.id.exerciseName);
        timerText = findViewById(R.id.exerciseTimer);
        descriptionText = findViewById(R.id.exerciseDescription);
        exerciseImage = findViewById(R.id.exerciseImage);
        findViewById(R.id.listButton).setOnClickListener(view ->
                new ExerciseListBottomSheet(this).show(getSupportFragmentManager(), "exerciseList"));
        jumpTo(getIntent().getIntExtra("loop", 0));
    }

    /** Shows the exercise at index and starts its countdown. */
    public void jumpTo(int index) {
        // Cancels any pending tick first; without this, a jump during a countdown would leave two
        // ticks running and count each second twice.
        handler.removeCallbacks(tick);
        current = index;
        getIntent().putExtra("loop", index);
        Exercise exercise = exercises.get(index);
        secondsLeft = exercise.getDuration();
        countText.setText((index + 1) + " / " + exercises.size());
        nameText.setText(exercise.getName());
        timerText.setText(String.valueOf(secondsLeft));
        descriptionText.setText(exercise.getDescription());
        Glide.with(this).load(exercise.getImage()).into(exerciseImage);
        // Sent again on every jump, so the service's notification shows the new exercise's name.
        startService(new Intent(this, ForegroundService.class).putExtra("walkingName", exercise.getName()));
        handler.postDelayed(tick, 1000);
    }

    private void finishWorkout() {
        // These keys are overwritten by each finished workout, not added to.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                .putLong("totalWorkoutTime", totalSeconds)
                .putFloat("metValueSum", (float) metMinutes)
                .apply();
        startActivity(new Intent(this, ExerciseFinishActivity.class).putExtra("pack_name", packName));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so none run after the activity is gone, and ends the notification
        // service.
        handler.removeCallbacks(tick);
        stopService(new Intent(this, ForegroundService.class));
        super.onDestroy();
    }
}
