/*
 * Hosts the favorites screen: each onCreate sets activity_favorite and commits a new Favorite
 * fragment into fragment_container_favs, replacing any fragment that container already holds.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.all.anime.drawing.R;

public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Favorite favorite = new Favorite();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_favs, favorite)
                .commit();

    }
}
