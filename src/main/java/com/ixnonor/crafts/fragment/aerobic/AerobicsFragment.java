/*
 * Shows a WebView home page built from a bundled asset page plus query parameters, but only after
 * a connectivity check. onViewCreated tints the status bar and calls checkNetworkAndLoad. If the
 * device is online, setupWebView runs; if not, a dialog offers Retry, which checks again, or
 * Cancel, which finishes the host activity. setupWebView builds the URL, configures the WebView
 * and its client, and loads the page. It then starts a background request that stores one random
 * category in shared preferences and logs an analytics event. The ApiClient comes from the host
 * MainActivity when it has one; otherwise a new one is built.
 */
package com.ixnonor.crafts.fragment.aerobic;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import api.ApiClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import webclient.HomeWebViewClient;

import java.util.Random;

import learn.all.anime.drawing.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class AerobicsFragment extends Fragment {
    WebView webView;
    HomeWebViewClient webViewClient;
    ApiClient apiClient;
    /**
     * setupWebView appends to this field in place, so every call adds to the same string rather
     * than to a fresh copy.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    /**
     * Stays null until setupWebView runs; it then holds the preference file named after the
     * package, which HomeWebViewClient also receives.
     */
    SharedPreferences preferences = null;
    /**
     * Builds a dialog the user cannot cancel by tapping outside it, and returns null if building
     * throws. Retry checks the network again and builds a new dialog each time it still finds no
     * connection.
     */
    private AlertDialog createNoConnectionDialog(Context context, View view) {
        AlertDialog noConnectionDialog = null;
        try {
            noConnectionDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    createNoConnectionDialog(context, view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel assumes the context is an Activity; any other context throws
                            // a ClassCastException, which is only printed.
                            try {
                                ((Activity) context).finish(); // Close the activity
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noConnectionDialog;
    }

    private void setupWebView(View view) {
        try {
            webView = view.findViewById(R.id.newHome_webView);
            try {
                // Falls back to a new ApiClient with null extra arguments when the host is not a
                // MainActivity (the cast throws) or when its apiClient field is null.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null)
                    apiClient = new ApiClient(getActivity(), null, null);
            } catch (Exception ignored) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            // The query is fixed by the order of appends: client parameters first, then the app
            // name, then the optional dark flag.
            url += apiClient.getParamsAsNewQuery(getActivity());
            url += "&appname=aerobics.workout.weightloss";

            try {
                // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits. Only
                // UI_MODE_NIGHT_YES adds "&dark"; NIGHT_NO and NIGHT_UNDEFINED leave it off.
                int nightMode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                if (nightMode == Configuration.UI_MODE_NIGHT_YES)
                    url += "&dark";
            } catch (Exception e) {
                e.printStackTrace();
            }

            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), preferences);
            WebSettings webSettings = webView.getSettings();
            try {
                // DOM storage and JavaScript are turned on before the page loads; if either call
                // fails, the failure is printed and loading goes on.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // clearCacheOnLoad works as a one-shot flag. The first setup after MainActivity
                // sets it uses LOAD_DEFAULT and then clears it, so later loads prefer the cache. A
                // host that is not a MainActivity falls into the catch, which also uses
                // cache-first mode.
                if (((MainActivity) getActivity()).clearCacheOnLoad) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).clearCacheOnLoad = false;
                } else
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopen", "url: " + url);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);
            // Load the random category
            String randomCategoryUrl = "https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode=" + ApiClient.versionCode + apiClient.getParamsForExistingQuery(getActivity()); // URL to fetch the random category JSON
            // Runs only if every step above succeeded, since any earlier exception jumps to the
            // catch below.
            loadRandomCategory(randomCategoryUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The analytics event is in its own try block, so it is logged even when the web view
            // setup above failed. The language comes from languageset and defaults to "en".
            Bundle params = new Bundle();
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            params.putString("language", preferences.getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends an asynchronous GET through the ApiClient's HTTP client and decodes the body as a JSON
     * array using the default charset. It picks a random index in [0, length); for example, 4
     * entries give an index from 0 to 3. If the chosen object has no "category", the category of
     * the first entry is stored instead. An empty array makes both nextInt(0) and getJSONObject(0)
     * throw, so nothing is stored and the earlier value stays.
     */
    void loadRandomCategory(String url) {
        try {
            apiClient.getClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The activity is read when the response arrives; if the fragment has been
                        // detached by then, getActivity() returns null, the exception is caught
                        // and nothing is saved.
                        SharedPreferences sharedPreferences = AerobicsFragment.this.getActivity().getSharedPreferences(AerobicsFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String response = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(response);
                        try {
                            // Determine a random index
                            int randomIndex = new Random().nextInt(jsonArray.length());

                            // Get the category at the random index
                            JSONObject categoryObject = jsonArray.getJSONObject(randomIndex);
                            String category = categoryObject.getString("category");
                            sharedPreferences.edit().putString("randomAerobicCategory", category).apply();
                        } catch (Exception e) {
                            // Fall back to the first category
                            sharedPreferences.edit().putString("randomAerobicCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure, randomAerobicCategory keeps whatever value it held before.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failures are ignored
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Method to check network availability
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The single entry point for loading the page: it either sets up the web view now or shows the
     * retry dialog.
     */
    public void checkNetworkAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                createNoConnectionDialog(context, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        // The fragment's context is passed on as the dialog context, and the dialog's Cancel
        // button later casts it to an Activity.
        checkNetworkAndLoad(getContext(), view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_aerobic, container, false);
    }
}
