/*
 * Drives the onboarding, privacy/terms and language screens under Robolectric and reads what their
 * web views loaded. page() builds a screen with an optional extra and returns its web view, and
 * the tests compare the shadow's last loaded URL. The preferences test feeds a form submission to
 * the web view client and then follows the saved values into the KetoExplore log and the home tab
 * URL. The language test picks a list row, checks the saved code and the restart intent, then
 * creates SplashScreen from that intent to see the locale applied.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;

import java.util.Locale;

import learn.all.anime.drawing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import webclient.PagesTest;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {
    static final String PAGES = "file:///android_asset/onboarding/";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the file named after the package; the language test reads languageset from it, so
     * the screens must write there.
     */
    final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    WebView page(Class<? extends Activity> screen, String extra) {
        Intent intent = new Intent(context, screen);
        if (extra != null) {
            // The extra's name doubles as its value, so "privacy" is put as privacy=privacy.
            intent.putExtra(extra, extra);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // PrivacyAndTerms keeps its page in privacy_webView; every other screen passed here is
        // looked up by onboarding_webView.
        return activity.findViewById(screen == PrivacyAndTerms.class ? R.id.privacy_webView : R.id.onboarding_webView);
    }

    @Test
    public void onboardingPremiumPrivacyAndTermsShowTheirPages() throws Exception {
        String params = "?lang=en&appname=learn.all.anime.drawing";
        assertEquals(PAGES + "onboarding.html" + params, shadowOf(page(OnBoardingMainActivity.class, null)).getLastLoadedUrl());
        // fromCardView keeps the same lang and appname query and adds the #premium fragment.
        assertEquals(PAGES + "onboarding.html" + params + "#premium", shadowOf(page(OnBoardingMainActivity.class, "fromCardView")).getLastLoadedUrl());
        assertEquals(PAGES + "privacy.html", shadowOf(page(PrivacyAndTerms.class, "privacy")).getLastLoadedUrl());
        assertEquals(PAGES + "terms.html", shadowOf(page(PrivacyAndTerms.class, "termsofuse")).getLastLoadedUrl());
        // The premium offer has nothing to buy.
        assertFalse(PagesTest.asset("onboarding/onboarding.html").matches("(?s).*(purchase|inapp://buy).*"));
    }

    @Test
    public void changedPreferencesReachTheKetoAndHomeUrls() throws Exception {
        String form = PagesTest.asset("onboarding/onboarding.html");
        assertTrue(form.contains("action=\"inapp://prefs\"") && form.contains("name=\"prefsPlan\""));
        WebView web = page(OnBoardingMainActivity.class, "changePrefs");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#prefs"));
        // true means the client takes the inapp URL itself instead of letting the web view load
        // it; g=man, f=veg and prefsPlan=keepfit are what the next two screens must show.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inapp://prefs?g=man&f=veg&prefsPlan=keepfit"));
        assertTrue(((Activity) web.getContext()).isFinishing());

        // Cleared so that get(0) is the first ketoexplore entry written by this KetoExplore, not
        // one left from earlier.
        ShadowLog.clear();
        Robolectric.buildActivity(KetoExplore.class).setup();
        assertTrue(ShadowLog.getLogsForTag("ketoexplore").get(0).msg.startsWith("https://recipes.example/api/keto.php?g=man&f=veg&"));
        MainActivity main = PagesTest.homeTab();
        // prefsPlan from the form reaches the home page URL under the name prefs, as
        // &prefs=keepfit.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.newHome_webView)).getLastLoadedUrl().endsWith("&prefs=keepfit"));
    }

    @Test
    public void languageChoiceIsAppliedAtTheNextStart() {
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = languages.findViewById(R.id.language_list);
        // Position 1 is the second row, which is expected to save the code fr.
        list.performItemClick(null, 1, 1);
        assertEquals("fr", prefs.getString("languageset", ""));
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue(languages.isFinishing());

        // Only create() is run, and that is enough for the splash to apply the saved language to
        // both the default locale and its resources' first locale.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, restart).create().get();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
