/*
 * Picks one of two bundled HTML pages by intent extra and loads it in a WebView whose links go
 * through HomeWebViewClient.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import learn.all.anime.drawing.R;
import webclient.HomeWebViewClient;

/** Shows the bundled privacy page (extra "privacy") or the terms of use (extra "termsofuse"). */
public class PrivacyAndTerms extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_and_terms);
        webView = findViewById(R.id.privacy_webView);
        webView.setWebViewClient(new HomeWebViewClient(this, this, getSharedPreferences(getPackageName(), MODE_PRIVATE)));
        // Any intent without "termsofuse", including one with no extras at all, shows the privacy
        // page.
        String page = getIntent().hasExtra("termsofuse") ? "terms.html" : "privacy.html";
        webView.loadUrl("file:///android_asset/onboarding/" + page);
    }
}
