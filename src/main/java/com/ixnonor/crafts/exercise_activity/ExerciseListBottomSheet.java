/*
 * Bottom sheet that lists the current workout's exercises through ExerciseListAdapter, built from
 * the "exercises" and "loop" extras on the host activity's intent.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import learn.all.anime.drawing.R;
import model.Exercise;

public class ExerciseListBottomSheet extends BottomSheetDialogFragment {

    ExerciseActivity exerciseActivity;

    /**
     * Used when the system recreates the fragment; exerciseActivity then stays null and reaches
     * the adapter as null.
     */
    public ExerciseListBottomSheet() {

    }

    public ExerciseListBottomSheet(ExerciseActivity exerciseActivity) {
        this.exerciseActivity = exerciseActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView itemsRecyclerView = view.findViewById(R.id.itemsRecyclerView);

        try {
            // Only NullPointerException is caught; anything else thrown here, such as
            // IllegalStateException from requireActivity, propagates.
            List<Exercise> exerciseList = Exercise.parser.parse(requireActivity().getIntent().getStringExtra("exercises"));
            // Defaults to 0 when the "loop" extra is absent.
            int workoutIndex = getActivity().getIntent().getIntExtra("loop", 0);
            itemsRecyclerView.setAdapter(new ExerciseListAdapter(getContext(), exerciseActivity, exerciseList, workoutIndex, this));
            itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (NullPointerException nullPointerException) {
            Log.d("bottomsheetdata", "error : " + nullPointerException.getMessage());
            nullPointerException.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog, container, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
