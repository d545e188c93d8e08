/*
 * Binds each exercise's name and seconds, marks the row at workoutIndex and, on a tap, calls the
 * activity's jumpTo and then closes the sheet. workoutIndex is fixed when the adapter is built, so
 * the mark doesn't move while the sheet stays open.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import learn.all.anime.drawing.R;
import model.Exercise;

/**
 * The rows of ExerciseListBottomSheet: each exercise's name and seconds, the one at workoutIndex
 * marked. A tapped row makes the workout jump to that exercise and closes the sheet.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.ViewHolder> {

    private final Context context;
    private final ExerciseActivity exerciseActivity;
    private final List<Exercise> exercises;
    private final int workoutIndex;
    private final ExerciseListBottomSheet bottomSheet;

    public ExerciseListAdapter(Context context, ExerciseActivity exerciseActivity, List<Exercise> exercises,
                               int workoutIndex, ExerciseListBottomSheet bottomSheet) {
        this.context = context;
        this.exerciseActivity = exerciseActivity;
        this.exercises = exercises;
        this.workoutIndex = workoutIndex;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.exercise_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Exercise exercise = exercises.get(position);
        boolean isCurrent = position == workoutIndex;
        holder.name.setText(exercise.getName());
        // Both cases set the typeface and background, so a recycled row that was the current one
        // doesn't stay bold or colored.
        holder.name.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
        holder.duration.setText(exercise.getDuration() + " s");
        holder.itemView.setBackgroundColor(isCurrent ? ContextCompat.getColor(context, R.color.exercise_current_row) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(view -> {
            // exerciseActivity is null when the framework recreated the sheet.
            if (exerciseActivity != null) {
                // Reads the holder's position when the row is tapped rather than the position
                // captured when it was bound.
                exerciseActivity.jumpTo(holder.getAdapterPosition());
            }
            bottomSheet.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, duration;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.itemName);
            duration = itemView.findViewById(R.id.itemDuration);
        }
    }
}
