/*
 * Shows a bundled HTML page in a WebView, but only after a network check passes. onCreateView
 * inflates the layout, and onViewCreated then calls checkConnectionAndLoad. That method either
 * runs loadWebView or shows a non-cancelable dialog: Retry repeats the check, and Cancel backs out
 * through the host activity. loadWebView builds the page URL from the asset path, the ApiClient's
 * query parameters and a dark-mode flag. It then sets up the WebView, attaches a HomeWebViewClient
 * and logs an analytics event with the stored language. The fields stay null until loadWebView
 * first runs.
 */
package com.ixnonor.crafts.fragment.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import api.ApiClient;
import webclient.HomeWebViewClient;

import learn.all.anime.drawing.R;

public class CommunityFragment extends Fragment {

    WebView webView;
    ApiClient apiClient;
    HomeWebViewClient webViewClient;
    /**
     * Ends with '?', so the parameters that loadWebView appends go straight into the query string.
     */
    String url = "file:///android_asset/onboarding/home.html?";
    SharedPreferences prefs = null;

    /**
     * Builds the dialog but does not show it. When Retry finds the device still offline, it builds
     * and shows a new dialog instead of reusing this one. Returns null if building throws.
     */
    private AlertDialog createNoConnectionDialog(Context context, View v) {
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
                                    loadWebView(v);
                                }
                                else
                                {
                                    createNoConnectionDialog(context, v).show();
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
                                dialogInterface.dismiss();
                                try {
                                    // After the dismiss, control passes to the host's back
                                    // handling. The inner catch absorbs the NullPointerException
                                    // raised when the fragment is detached and getActivity()
                                    // returns null.
                                    getActivity().onBackPressed();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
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

    /**
     * Finds the WebView inside the root view v and loads the page. Every step up to loadUrl shares
     * one try, so any failure there skips the load silently. The analytics block has its own try
     * and runs whether or not the load succeeded.
     */
    private void loadWebView(View v)
    {
        try {
            webView = v.findViewById(R.id.community_webView);
            try {
                // Reuses apiClient when getActivity() casts to MainActivity and has one set; a failed cast
                // or a null falls back to a new ApiClient.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            }
            catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }

            // Because the base URL ends in '?', the result of getParamsForExistingQuery follows it
            // directly.
            url = url + apiClient.getParamsForExistingQuery(getActivity());
            try {
                // Check if the current night mode is in the "yes" state
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                // The mask keeps only the night bits of uiMode. UI_MODE_NIGHT_NO and
                // UI_MODE_NIGHT_UNDEFINED leave the URL unchanged.
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // Night mode is enabled
                    url = url + "&android&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is the same package-named file that the analytics block reads languageset from.
            prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);

            WebSettings webSettings = webView.getSettings();

            try {
                // Set before loadUrl so that scripts and web storage work from the first request.
                // If this throws, the error is logged and loading continues.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses
                // the network only on a cache miss.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("communityurl", "url: " + url);

            webSettings.setAllowContentAccess(true);

            webView.loadUrl(url);

            // The client is attached after loadUrl has already been called.
            webView.setWebViewClient(webViewClient);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Bundle bundle = new Bundle();
            // The language comes from languageset, or "en" when nothing is stored.
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("communityfragmentopened", bundle);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. Any
     * exception, such as a missing ConnectivityManager, also gives true, so a failed check leads
     * to a load attempt instead of the dialog.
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

    public void checkConnectionAndLoad(Context context, View v) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebView(v);
            }
            else
            {
                createNoConnectionDialog(context, v).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so loadWebView can find community_webView inside view.
        checkConnectionAndLoad(getContext(), view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }
}
