/*
 * Builds the ApiClient, wires the bottom navigation to the nav graph, creates the notification
 * channels and asks once for notification permission. When started with a "link" extra, it passes
 * the link on to SecondMainActivity as an article id or a URL. The options menu opens favourites,
 * selects the settings tab, steps to the next tab, turns notifications off or shares the app.
 * onNewIntent lets SecondMainActivity bring this activity back on a chosen tab.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;

import java.util.ArrayList;

import api.ApiClient;
import learn.all.anime.drawing.R;

/**
 * The main screen: bottom navigation over the nav graph, with the home categories as start
 * destination. It holds what its fragments share.
 */
public class MainActivity extends AppCompatActivity {
    /** Filled by HomeBannerFragment, read by SearchFragment in either activity. */
    public static ArrayList<String> keywords = new ArrayList<>();
    public ApiClient apiClient;
    public NavController navController;
    /** True until the first web page of this run has loaded, so that load refreshes. */
    public boolean clearCacheOnLoad = true;
    public Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Building the client also sets ApiClient's static analytics context, version code and
        // platform letter for the app.
        apiClient = new ApiClient(this, null, null);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main);
        navController = host.getNavController();
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_keto);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        createNotificationChannels();
        askNotificationPermission();
        String link = getIntent().getStringExtra("link");
        // The saved-state check stops the link from opening again when the activity is recreated,
        // because the intent still carries the same extra.
        if (savedInstanceState == null && link != null && !link.isEmpty()) {
            openLink(link);
        }
    }

    /** SecondMainActivity's settings item comes back here with the tab to show. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is a bottom-navigation item id, and the default of 0 means leave the selected
        // tab as it is.
        int tab = intent.getIntExtra("tab", 0);
        if (tab != 0) {
            ((BottomNavigationView) findViewById(R.id.nav_view_keto)).setSelectedItemId(tab);
        }
    }

    private void createNotificationChannels() {
        // Channels exist only from Android O on. Creating a channel whose id already exists only
        // updates its name, so this can run on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("Others", getString(R.string.channel_others), NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel("BeautyTips", getString(R.string.channel_beauty_tips), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private void askNotificationPermission() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The flag is set before the request, so the dialog is shown at most once per install,
        // even if the user denies it. Below Android 13 nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !prefs.getBoolean("NotifyPermissionAsked", false)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            prefs.edit().putBoolean("NotifyPermissionAsked", true).apply();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 225);
        }
    }

    /** Article links open in the article reader, all others in the web screen. */
    private void openLink(String link) {
        // Shown as indeterminate and cancelable, and kept in the field instead of being dismissed
        // here.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.downloading_content), true, true);
        Intent intent = new Intent(this, SecondMainActivity.class);
        Uri uri = Uri.parse(link);
        // Example: a link whose path ends in /article/42 opens the reader with id "42"; every
        // other link goes to the web screen as "url".
        if (link.contains("/article/") && uri.getLastPathSegment() != null) {
            intent.putExtra("id", uri.getLastPathSegment());
        } else {
            intent.putExtra("url", link);
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view_keto);
        if (id == R.id.favs) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.settings_menu) {
            bottomNavigationView.setSelectedItemId(R.id.settingsFragment);
        } else if (id == R.id.action_next) {
            // Moves to the next tab and wraps around: with 4 tabs and the fourth selected, (3 + 1)
            // % 4 = 0 selects the first.
            Menu tabs = bottomNavigationView.getMenu();
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.getItem(i).getItemId() == bottomNavigationView.getSelectedItemId()) {
                    bottomNavigationView.setSelectedItemId(tabs.getItem((i + 1) % tabs.size()).getItemId());
                    break;
                }
            }
        } else if (id == R.id.turn_off) {
            // Only writes "notification" as false; no item in this menu sets it back.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("notification", false).apply();
        } else if (id == R.id.share_menu) {
            shareApp(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    static void shareApp(AppCompatActivity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The package name is appended directly after link_start, with no space between them.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.take_a_look_at) + " " + activity.getString(R.string.app_name)
                + " " + activity.getString(R.string.link_start) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.menu_share)));
    }
}
