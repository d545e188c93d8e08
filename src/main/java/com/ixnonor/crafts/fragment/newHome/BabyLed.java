/*
 * Shows a bundled HTML page in a WebView as a home screen, but only after a network check passes.
 * onViewCreated tints the status bar and sets up the voice button, then calls
 * checkConnectionAndLoad. That method either runs loadWebView or shows a retry dialog that cannot
 * be cancelled; its Retry repeats the check and its Cancel goes to the newTrackHomeFragment
 * destination. loadWebView builds the page URL from ApiClient query parameters and the night-mode
 * setting, sets up the WebView, loads the page, and starts fetchRandomCategory. That call stores
 * one randomly chosen category from a server JSON array under the randomCategory preference. Most
 * steps catch their own exceptions, so one failure does not stop the rest.
 */
package com.ixnonor.crafts.fragment.newHome;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;
import webclient.HomeWebViewClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.Random;

import learn.all.anime.drawing.R;

import org.json.JSONArray;

public class BabyLed extends Fragment {
    /**
     * The bundled page; loadWebView builds the full URL from it in a local, with the query
     * parameters.
     */
    String homeUrl = "file:///android_asset/babyled/index.html";
    /**
     * Preferences file named after the package. It is assigned in loadWebView just before it is
     * passed to HomeWebViewClient.
     */
    SharedPreferences prefs = null;
    WebView webView;
    HomeWebViewClient webViewClient;
    ApiClient apiClient;
    public FloatingActionButton voiceButton;

    /**
     * Builds the dialog without showing it. Back and outside taps cannot dismiss it, so the user
     * must pick Retry or Cancel. If building throws, the caught exception leaves the returned
     * value null.
     */
    private AlertDialog createRetryDialog(final Context context, final View view) {
        AlertDialog retryDialog = null;
        try {
            retryDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry repeats the check used by checkConnectionAndLoad. While
                                // there is still no network it builds and shows a fresh dialog,
                                // because the button click has already dismissed this one.
                                if (isNetworkAvailable(context)) {
                                    loadWebView(view);
                                } else {
                                    AlertDialog promptDialog = createRetryDialog(context, view);
                                    promptDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                // Moves to the newTrackHomeFragment destination, then selects the
                                // same bottom-navigation item so the highlighted tab matches the
                                // screen. If the host is not MainActivity, the cast throws and the
                                // catch skips both steps.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    BottomNavigationView bottomnavi = getActivity().findViewById(R.id.nav_view_keto);
                                    bottomnavi.setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retryDialog;
    }

    /**
     * Runs on first view creation and again after each successful Retry. Each run looks up the
     * WebView in v again, rebuilds the URL and client, reloads the page, and fires another
     * category fetch and another analytics event.
     */
    private void loadWebView(View v) {
        try {
            webView = v.findViewById(R.id.newHome_webView);
            try {
                // Reuses the host activity's ApiClient. If the host has none, or the cast to
                // MainActivity throws, a new ApiClient is made for this fragment.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            // Built in a local, so each load starts again from the page's own URL.
            String homeUrl = this.homeUrl + apiClient.getParamsAsNewQuery(getActivity());
            try {
                // Masking uiMode keeps only the night bits, so &dark is added only when night mode
                // is explicitly on, not when it is undefined.
                if ((getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl = homeUrl + "&dark";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is the same package-named file that fetchRandomCategory and the analytics block
            // read.
            prefs = getContext().getSharedPreferences(
                    getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // clearCacheOnLoad is a one-shot request on MainActivity. The first load after it
                // is set uses LOAD_DEFAULT and resets the flag. Later loads return to
                // LOAD_CACHE_ELSE_NETWORK, which serves a cached copy whenever one exists. A
                // failed cast also falls back to cache-first.
                if (((MainActivity) getActivity()).clearCacheOnLoad) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).clearCacheOnLoad = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopen", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            // The category request goes to the homeurl string resource. versionCode is the first
            // query parameter, which is why the client's other parameters are added in their
            // existing-query form. It starts after loadUrl and does not wait for the page.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode + apiClient.getParamsForExistingQuery(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //analytics

        try {
            Bundle bundle = new Bundle();
            // Records the languageset preference, which defaults to en when never stored. This
            // block runs even if the load above failed.
            String lang = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            bundle.putString("language", lang);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends an asynchronous GET. The handler runs later and fetches the activity again at that
     * point, so its own catch covers a fragment that is no longer attached.
     */
    void fetchRandomCategory(String urlNav) {
        try {
            apiClient.getClient().get(getContext(), urlNav, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String response = new String(responseBody);

                        JSONArray jArray = new JSONArray(response);


                        try {
                            // nextInt(len) returns an index from 0 to len-1; with 5 entries, any
                            // of indices 0 to 4 can be picked. If the pick fails, for example
                            // because the entry lacks category, index 0 is tried. An empty array
                            // makes nextInt throw, the index-0 fallback then throws too, and
                            // nothing is stored.
                            int len = jArray.length();
                            Random r = new Random();
                            int ind = r.nextInt(len);
                            sp.edit().putString("randomCategory", jArray.getJSONObject(ind).getString("category")).apply();
                        } catch (Exception e) {
                            sp.edit().putString("randomCategory", jArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A failed request changes nothing, so any randomCategory saved earlier stays.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the active network. If the lookup itself throws, it reports true, so callers
     * load the page instead of showing the retry dialog.
     */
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
     * With a network the page loads at once. Otherwise the retry dialog takes over and later calls
     * loadWebView with this same view.
     */
    public void checkConnectionAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebView(view);
            } else {
                AlertDialog promptDialog = createRetryDialog(context, view);
                promptDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
        // The window must draw its own system-bar backgrounds for setStatusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        try {
            voiceButton = view.findViewById(R.id.main_fab_voice);
            // hide() is called for package names containing "kids" and for one exact package name;
            // show() for all others.
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                voiceButton.hide();
            } else {
                voiceButton.show();
            }
            // Opens SecondMainActivity with searchFragment set to true. The listener is attached
            // even when the button is hidden.
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent searchActivityIntent = new Intent(getActivity(), SecondMainActivity.class);
                        searchActivityIntent.putExtra("searchFragment", true);
                        getActivity().startActivity(searchActivityIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading starts only once the view exists, because loadWebView and the retry dialog both
        // work on this view's children.
        checkConnectionAndLoad(getContext(), view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result =
                inflater.inflate(R.layout.fragment_new_home, container,
                        false);
        return result;
    }
}
