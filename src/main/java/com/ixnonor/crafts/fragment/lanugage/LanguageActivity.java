/*
 * Lists the language names and, on a tap, saves the code at the same position under "languageset".
 * It then restarts the app from SplashScreen in a fresh task.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import learn.all.anime.drawing.R;

/**
 * Lists the languages; a choice is stored as "languageset" and the app restarts at SplashScreen,
 * which applies it.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // The codes and names arrays are read as parallel arrays: the row at position i stores
        // codes[i], so both arrays must keep the same order and length.
        final String[] codes = getResources().getStringArray(R.array.pages_language_codes);
        ListView list = findViewById(R.id.language_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.pages_language_names)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("languageset", codes[position]).apply();
            // NEW_TASK with CLEAR_TASK drops every activity of the current task, so the restarted
            // SplashScreen is the only one left and no screen built with the old language stays on
            // the back stack.
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }
}
