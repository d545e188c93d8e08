/*
 * Shows a bundled HTML page in a WebView for the app named in the launching intent's appName
 * extra. onCreate opens the package preferences, builds an ApiClient and finds the WebView, in
 * that order. checkConnectionAndLoad then either loads the page or shows a non-cancelable dialog,
 * where Retry checks again and Cancel finishes this activity. loadWebView builds the URL from the
 * asset path, the ApiClient's parameters, the app name and a dark flag. It then attaches a
 * HomeWebViewClient that also receives the app name.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import webclient.HomeWebViewClient;

import learn.all.anime.drawing.R;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;
    ApiClient apiClient;
    /**
     * Has no '?' of its own. loadWebView appends the result of getParamsAsNewQuery directly after
     * it.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    SharedPreferences prefs = null;

    /**
     * Retry checks the network again and either loads or builds and shows a new dialog. Cancel
     * finishes context when it is an Activity. Returns null if building throws.
     */
    private AlertDialog createNoConnectionDialog(Context context)
    {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    loadWebView();
                                }
                                else
                                {
                                    createNoConnectionDialog(context).show();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                ((Activity) context).finish();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return alertDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        // Opened first, because loadWebView passes prefs to HomeWebViewClient and may run during
        // this same onCreate.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        try {
            // If construction throws, apiClient stays null and loadWebView then fails inside its own
            // catch.
            apiClient = new ApiClient(OtherAppsActivity.this, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up before checkConnectionAndLoad, which can call loadWebView immediately.
        webView = findViewById(R.id.newHome_webView);

        checkConnectionAndLoad(OtherAppsActivity.this);
    }

    /**
     * Returns true only for a connected active network. Any exception during the check also gives
     * true.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean res = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            res = activeNetwork != null && activeNetwork.isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res = true;
        }
        return res;
    }

    public void checkConnectionAndLoad(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebView();
            }
            else {
                createNoConnectionDialog(context).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All steps share one try, so any failure, such as a null apiClient, is logged and the load is
     * skipped.
     */
    public void loadWebView()
    {
        try {
            // Both the HomeWebViewClient and the appname parameter use this value from the
            // launching intent.
            String currentApp = this.getIntent().getStringExtra("appName");
            HomeWebViewClient webViewClient = new HomeWebViewClient(OtherAppsActivity.this, OtherAppsActivity.this, prefs, currentApp);

            url = url + apiClient.getParamsAsNewQuery(OtherAppsActivity.this);

            url += "&appname="+currentApp;

            try {
                // Check if the current night mode is in the "yes" state
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // Unlike CommunityFragment, night mode adds only &dark here, without &android.
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // Night mode is enabled
                    url += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("fafewa", url);

            WebSettings webSettings = webView.getSettings();

            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);

            // Cached copies are used whenever present, even stale ones, and the network only on a
            // cache miss.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webSettings.setAllowContentAccess(true);

            webView.loadUrl(url);

            // The client is attached after loadUrl has already been called.
            webView.setWebViewClient(webViewClient);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
