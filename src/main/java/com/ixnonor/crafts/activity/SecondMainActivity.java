/*
 * The nav graph is inflated by hand so a start destination can be chosen from the intent's extras
 * before setGraph, which passes the same extras as its arguments. The share item shows only while
 * the web screen is the primary navigation fragment. The web screen calls onWebFragmentStarted and
 * onWebFragmentStopped so the menu is rebuilt. A TextToSpeech engine is created for the hosted
 * screens and shut down in onDestroy.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;

import java.util.Locale;

import api.ApiClient;
import learn.all.anime.drawing.R;

/**
 * Hosts the screens opened from the main tabs. The intent's extras choose the start destination
 * and become its arguments: "searchFragment" opens the search, "url" the web screen, "name" a
 * category's videos and "id" the article reader.
 */
public class SecondMainActivity extends AppCompatActivity {
    public ApiClient apiClient;
    public NavController navController;
    public TextToSpeech textToSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        apiClient = new ApiClient(this, null, null);
        // The device's default locale is set only when the engine reports SUCCESS; otherwise the
        // language is left as it is.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.getDefault());
            }
        });
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.second_nav);
        // A missing extras bundle becomes an empty one, which falls through to the article reader.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The order of the checks decides between keys: extras with both "url" and "name" open the
        // web screen, and extras with none of the keys open the article reader.
        if (extras.containsKey("searchFragment")) {
            graph.setStartDestination(R.id.searchFragment);
        } else if (extras.containsKey("url")) {
            graph.setStartDestination(R.id.cookbookWebViewFragment);
        } else if (extras.containsKey("name")) {
            graph.setStartDestination(R.id.videoSlidingFragment);
        } else {
            graph.setStartDestination(R.id.articleSlidingFragment);
        }
        navController.setGraph(graph, extras);
    }

    /** The share item follows the destination shown, so a pause of the web screen keeps it. */
    public void onWebFragmentStarted() {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which re-checks webFragment()
        // for the share item.
        invalidateOptionsMenu();
    }

    public void onWebFragmentStopped() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.share_menu).setVisible(webFragment() != null);
        // This screen has no tabs, so the next-tab item is always hidden here.
        menu.findItem(R.id.action_next).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_menu) {
            CookbookWebViewFragment web = webFragment();
            if (web != null) {
                web.shareScreenshot();
            }
        } else if (id == R.id.favs) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.turn_off) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("notification", false).apply();
        } else if (id == R.id.settings_menu) {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, removes the activities
            // above it and delivers this intent to its onNewIntent with the tab id.
            startActivity(new Intent(this, MainActivity.class).putExtra("tab", R.id.settingsFragment)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The web screen when it is the destination shown, or null. */
    public CookbookWebViewFragment webFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        // The nav host's primary navigation fragment is the destination being shown.
        Fragment current = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        return current instanceof CookbookWebViewFragment ? (CookbookWebViewFragment) current : null;
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // Releases the speech engine when the activity is destroyed.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
