/*
 * Builds SettingsFragment by class name inside a plain AppCompatActivity and checks each card: the
 * version and notification labels, the Intent each card starts, and the theme card's purchase gate
 * and night-mode cycle. open adds the fragment and keeps its view. click presses a card, idles the
 * looper and returns the next intent started through the application. assertOpens compares the
 * component against the APP prefix. Night mode is process-wide static state, so Before clears
 * AppCompatDelegate's list of live delegates and After resets the default mode.
 */
package com.ixnonor.crafts.fragment.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import learn.all.anime.drawing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens the cards open are named by class name, so this compiles without them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Package prefix put in front of the short screen names given to assertOpens.
     */
    private static final String APP = "com.ixnonor.crafts.";
    /**
     * The store page, expected both in the share text and as the rate card's web fallback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=learn.all.anime.drawing";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
    private AppCompatActivity activity;
    private View root;

    @org.junit.Before
    public void forgetOtherTestsActivities() throws Exception {
        // A night mode change recreates every live activity; earlier tests' activities stay out of it.
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // sActivityDelegates is private and static, so it is made accessible and read with a null
        // receiver.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void resetNightMode() {
        // The default night mode is static, so it is reset here to keep later tests on
        // follow-system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Instantiating through the FragmentFactory by name avoids any compile-time reference to
        // the fragment class.
        Fragment settings = fm.getFragmentFactory().instantiate(activity.getClassLoader(), APP + "fragment.settings.SettingsFragment");
        // commitNow creates the view at once, so requireView below succeeds without idling.
        fm.beginTransaction().add(android.R.id.content, settings).commitNow();
        root = settings.requireView();
    }

    private Intent click(int card) {
        root.findViewById(card).performClick();
        // Click handlers may post work, so the looper is idled before the started intent is read
        // from the application shadow.
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertOpens(String screen, String extra, Intent intent) {
        assertEquals(APP + screen, intent.getComponent().getClassName());
        // A null extra skips the check; otherwise the extra named extra must hold its own name as
        // value, e.g. "privacy" holds "privacy".
        if (extra != null) assertEquals(extra, intent.getStringExtra(extra));
    }

    @Test
    public void cardsShowVersionAndOpenTheirScreens() {
        // With multiplelanguages true, the change-language card must be visible and clickable.
        prefs.edit().putBoolean("multiplelanguages", true).commit();
        open();

        assertEquals("Version 1.3", text(R.id.version));
        // Without the permission grant, the label reads off and the notification pref is written
        // false.
        assertEquals(app.getString(R.string.off), text(R.id.autoMayarrow)); // no POST_NOTIFICATIONS grant
        assertFalse(prefs.getBoolean("notification", true));
        assertOpens("onboarding_activity.OnBoardingMainActivity", "fromCardView", click(R.id.RemoveAds));
        assertOpens("onboarding_activity.OnBoardingMainActivity", "changePrefs", click(R.id.changePrefs));
        assertOpens("fragment.favorite.FavoriteActivity", null, click(R.id.favs));
        assertOpens("onboarding_activity.PrivacyAndTerms", "privacy", click(R.id.privacyPolicy));
        assertOpens("onboarding_activity.PrivacyAndTerms", "termsofuse", click(R.id.TermsOfUse));
        assertOpens("activity.SignupActivity", null, click(R.id.newCategory));
        assertEquals(View.VISIBLE, root.findViewById(R.id.changelanguage).getVisibility());
        assertOpens("fragment.lanugage.LanguageActivity", null, click(R.id.changelanguage));

        // Sharing goes through a chooser whose wrapped intent carries the store URL as EXTRA_TEXT.
        Intent share = click(R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(STORE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", click(R.id.moreappsRelative).getDataString());
        assertEquals("market://details?id=learn.all.anime.drawing", click(R.id.RateApp).getDataString());

        // No store app: the rate card falls back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(STORE, click(R.id.RateApp).getDataString());
    }

    @Test
    public void notificationCardFlipsLabelAndPref() {
        // Granting POST_NOTIFICATIONS makes the label start at notify_on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        open();
        assertEquals(app.getString(R.string.notify_on), text(R.id.autoMayarrow));

        // Each click flips both the label and the notification pref; two clicks return to on.
        click(R.id.autoMay);
        assertEquals(app.getString(R.string.notify_off), text(R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));

        click(R.id.autoMay);
        assertEquals(app.getString(R.string.notify_on), text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void themeCardWithoutPurchaseShowsPremiumDialogLeadingToOnboarding() {
        open();
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        // Without a purchase, the theme card starts no activity and shows a dialog instead.
        assertNull(click(R.id.darkTheme));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.discovered_premium), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertOpens("onboarding_activity.OnBoardingMainActivity", "fromCardView", shadowOf(app).getNextStartedActivity());
        // Declining the theme change leaves everything as it was: the label is Auto, themeOfApp is
        // unset, so the -1 default returns, and night mode is unchanged.
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        assertEquals(nightMode, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void themeCardWithPurchaseCyclesNightMode() {
        // The purchased pref unlocks the theme cycle.
        prefs.edit().putBoolean("purchased", true).commit(); // only this test's own prefs write sets it
        open();
        assertEquals("Auto", text(R.id.darkThemearrow));

        // Each click steps Auto to Dark to Light and back to Auto, setting night mode to yes, no,
        // then follow-system.
        click(R.id.darkTheme);
        assertEquals("Dark", text(R.id.darkThemearrow));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        click(R.id.darkTheme);
        assertEquals("Light", text(R.id.darkThemearrow));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        click(R.id.darkTheme);
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        // The default here is 0, so reading -1 proves the last step wrote -1 to themeOfApp.
        assertEquals(-1, prefs.getInt("themeOfApp", 0));
    }
}
