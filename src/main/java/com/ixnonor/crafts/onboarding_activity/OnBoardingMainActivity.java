package com.ixnonor.crafts.onboarding_activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import learn.all.anime.drawing.R;
import webclient.HomeWebViewClient;

/**
 * Shows the bundled onboarding page: at its preference choice with "changePrefs", at its premium
 * offer (which has nothing to buy) with "fromCardView". The page's choice form submits
 * {@code inapp://prefs?g=..&f=..&prefsPlan=..}: the values are stored and the screen closes.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String url = "file:///android_asset/onboarding/onboarding.html" + new ApiClient(this, null, null).getParamsAsNewQuery(this);
        // "changePrefs" wins when both extras are present; with neither, the page opens at its
        // start with no fragment.
        if (getIntent().hasExtra("changePrefs")) {
            url += "#prefs";
        } else if (getIntent().hasExtra("fromCardView")) {
            url += "#premium";
        }
        webView = findViewById(R.id.onboarding_webView);
        webView.setWebViewClient(new HomeWebViewClient(this, this, prefs) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                Uri uri = Uri.parse(link);
                if (link.startsWith("inapp://prefs?")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (String key : new String[]{"g", "f", "prefsPlan"}) {
                        if (uri.getQueryParameter(key) != null) {
                            editor.putString(key, uri.getQueryParameter(key));
                        }
                    }
                    editor.apply();
                    finish();
                    // Returning true keeps the WebView from trying to load the inapp scheme
                    // itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }
        });
        webView.loadUrl(url);
    }
}
