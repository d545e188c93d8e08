/*
 * Opens SecondMainActivity with a web page address and checks the web screen through Robolectric's
 * WebView shadow. It checks the query parameters added to the loaded URL and the JavaScript bridge
 * named Android, which reads text aloud and makes a short link, telling the page when each is
 * done. It also checks the progress wheel during a page load and how back moves through the page
 * history or closes the screen. The course id and app name seeded in shared preferences flow into
 * the URL.
 */
package com.ixnonor.crafts.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.ixnonor.crafts.activity.SecondMainActivity;

import helpers.CookbookWebViewClient;
import learn.all.anime.drawing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentTest {
    final Context context = RuntimeEnvironment.getApplication();

    SecondMainActivity open(Intent intent) {
        // setClass points the intent at SecondMainActivity whatever extras the test put on it.
        return Robolectric.buildActivity(SecondMainActivity.class, intent.setClass(context, SecondMainActivity.class)).setup().get();
    }

    @Test
    public void webScreenBuildsItsUrlAndStepsBackThroughHistory() throws Exception {
        // The seeded course id and app name are appended to the loaded URL.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("currentCourseId", "course.chibi").putString("currentAppName", "keto.weightloss.diet.plan").commit();
        String lesson = "https://courses.example/app-console/lesson.php?course=course.chibi&fromLessonModule&backstack=true";
        SecondMainActivity activity = open(new Intent().putExtra("url", lesson).putExtra("title", "Chibi Characters").putExtra("params", true));
        WebView web = activity.findViewById(R.id.webView_main);
        ShadowWebView shadow = shadowOf(web);
        // With params set, lang, the package appname, the course's appname and the title as
        // nameinapp are added, the title form-encoded so its space becomes +.
        assertEquals(lesson + "&lang=en&appname=learn.all.anime.drawing&appname=course.chibi&nameinapp=Chibi+Characters", shadow.getLastLoadedUrl());

        // The page's text read aloud, and a short link of the page; the page is told when each is done.
        CookbookWebViewClient bridge = (CookbookWebViewClient) shadow.getJavascriptInterface("Android");
        // The call comes as the page's would; idling lets the posted speech run.
        bridge.speak("Draw a circle");
        shadowOf(getMainLooper()).idle();
        assertEquals("Draw a circle", shadowOf(activity.textToSpeech).getLastSpokenText());
        // Firing onDone with the utterance id webpage stands for the engine finishing, and the
        // activity answers by calling speechComplete in the page.
        shadowOf(activity.textToSpeech).getUtteranceProgressListener().onDone("webpage");
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:speechComplete()", shadow.getLastEvaluatedJavascript());
        bridge.createShortLink();
        // Up to 20 idles give the short link request time to return; getShortLink stays empty
        // until then.
        for (int i = 0; i < 20 && bridge.getShortLink().isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(bridge.getShortLink().startsWith("https://links.example/"));
        assertEquals("javascript:shortLinkCreated()", shadow.getLastEvaluatedJavascript());

        // A link followed in the page: the wheel turns while it loads, and the page history grows.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        // The load callbacks hide the wheel again after the next URL is loaded.
        shadow.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("https://courses.example/app-console/lesson.php?course=course.chibi&lesson=chibi.bodies");
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());
        // With backstack=true, back first steps the web view's history, so one press returns to
        // the lesson and the screen stays open; the second press, with nothing left, closes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(web.getUrl().startsWith(lesson + "&lang="));
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // Without backstack=true, back closes the screen even with page history.
        String day = "https://recipes.example/api/keto_day.php?plan=k1&day=1&fromVideoPlan";
        SecondMainActivity plan = open(new Intent().putExtra("url", day));
        WebView planWeb = plan.findViewById(R.id.webView_main);
        // Without params or a title, no lang is added, and nameinapp carries a default name.
        assertEquals(day + "&appname=keto.weightloss.diet.plan&nameinapp=Learn+Anime+Drawing", shadowOf(planWeb).getLastLoadedUrl());
        shadowOf(planWeb).pushEntryToHistory(day);
        shadowOf(planWeb).pushEntryToHistory("https://recipes.example/api/keto_day.php?plan=k1&day=2");
        plan.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(plan.isFinishing());

        // The share item stays after a pause, e.g. behind the share chooser.
        ActivityController<SecondMainActivity> shown = Robolectric.buildActivity(SecondMainActivity.class,
                new Intent(context, SecondMainActivity.class).putExtra("url", day)).setup().pause().resume();
        shadowOf(getMainLooper()).idle();
        Toolbar bar = shown.get().findViewById(R.id.action_bar);
        // The share item is checked after pause and resume, so it must survive that round trip.
        assertTrue(bar.getMenu().findItem(R.id.share_menu).isVisible());
    }
}
