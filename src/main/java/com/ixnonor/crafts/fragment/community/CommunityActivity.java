/*
 * Hosts the community screen: each onCreate sets activity_community and commits a new
 * CommunityFragment into fragment_container_community, replacing any fragment that container
 * already holds, including one the system restored.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.all.anime.drawing.R;

public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        CommunityFragment communityFragment = new CommunityFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_community, communityFragment)
                .commit();

    }
}
