/*
 * Bridges a page to the app. The page-load callbacks show and hide the progress wheel. The page's
 * script calls the @JavascriptInterface methods on a WebView background thread, so each one hands
 * its work to the UI thread. The host activity must be a SecondMainActivity, since these methods
 * use its textToSpeech and webFragment(). A short link takes two steps: createShortLink starts the
 * request, and getShortLink returns the result after a success, or the empty string before any.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import api.ApiClient;

/**
 * The web screen's client: shows the progress wheel while a page loads, and gives the page the
 * JavaScript object {@code Android}: {@code speak(text)} reads the text aloud with
 * SecondMainActivity's textToSpeech, {@code createShortLink()} asks the Dynamic Links stand-in for a
 * short link of the page, which {@code getShortLink()} then returns. The web fragment tells the page
 * when either is done (speechComplete(), shortLinkCreated()).
 */
public class CookbookWebViewClient extends WebViewClient {
    private final Activity activity;
    private final String url;
    private final ProgressWheel progressWheel;
    /**
     * Written on the UI thread by the link listener and read on the JavaScript thread, hence
     * volatile. A failed request keeps the previous value.
     */
    private volatile String shortLink = "";

    public CookbookWebViewClient(Activity activity, Context context, String url, WebView webView,
                                 ProgressWheel progressWheel, boolean noInternetFallback, ApiClient apiClient) {
        this.activity = activity;
        this.url = url;
        this.progressWheel = progressWheel;
        // The page sees this object as window.Android. An added interface only applies from the
        // next page load, so it must be added before the page that calls it loads.
        webView.addJavascriptInterface(this, "Android");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressWheel.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressWheel.setVisibility(View.INVISIBLE);
        super.onPageFinished(view, url);
    }

    @JavascriptInterface
    public void speak(final String text) {
        activity.runOnUiThread(() -> {
            try {
                // A host other than SecondMainActivity throws ClassCastException here. The catch
                // prints it, and nothing is spoken.
                TextToSpeech tts = ((SecondMainActivity) activity).textToSpeech;
                // The listener is set again on every call and replaces any earlier one. Its
                // callbacks arrive on a speech thread, so onDone posts to the UI thread before
                // touching the fragment.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        activity.runOnUiThread(() -> {
                            CookbookWebViewFragment fragment = ((SecondMainActivity) activity).webFragment();
                            if (fragment != null) {
                                fragment.notifySpeechComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // A failed utterance still reports completion, so the page is not left
                        // waiting.
                        onDone(utteranceId);
                    }
                });
                // QUEUE_FLUSH drops anything still being spoken, so a new call replaces the
                // current speech instead of queuing after it.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "webpage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public void createShortLink() {
        activity.runOnUiThread(() -> FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix("links.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    Uri link = task.getResult().getShortLink();
                    shortLink = link.toString();
                    // The fragment is null when the web fragment is not showing. The link is still
                    // stored for getShortLink.
                    CookbookWebViewFragment fragment = ((SecondMainActivity) activity).webFragment();
                    if (fragment != null) {
                        fragment.notifyShortLinkCreated(link);
                    }
                }));
    }

    @JavascriptInterface
    public String getShortLink() {
        return shortLink;
    }
}
