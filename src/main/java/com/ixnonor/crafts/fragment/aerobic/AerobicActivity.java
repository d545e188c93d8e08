/*
 * Hosts the aerobics screen: it inflates the activity layout and puts a new AerobicsFragment into
 * the fragment container with a replace transaction.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.all.anime.drawing.R;

public class AerobicActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);
        AerobicsFragment aerobicsFragment=new AerobicsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, aerobicsFragment).commit();
    }
}
