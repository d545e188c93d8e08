/*
 * Shows a bundled HTML page in a WebView as a home screen, with a floating voice button and an
 * assistant image whose visibility follows the showAssistant preference. onViewCreated first reads
 * preferences into prefs, then wires the image and button, then calls checkConnectionAndLoad,
 * which runs loadWebView or shows a retry dialog. loadWebView adds a scroll listener: scrolling
 * into the page hides the button and image, and scrolling back brings them back. It then builds
 * the page URL from ApiClient parameters, night mode and the prefsPlan preference, loads it, and
 * starts fetchRandomCategory to store one random server category. Tapping the image opens
 * OnBoardingMainActivity when a network is present; otherwise it shows a second dialog that
 * retries that launch.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.Random;

import learn.all.anime.drawing.R;

import org.json.JSONArray;

public class NewHome extends Fragment {
    /**
     * The bundled page; loadWebView builds the full URL from it in a local, with the locale,
     * dark-mode and prefsPlan parameters.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Assigned at the start of onViewCreated. loadWebView, the scroll listener and
     * HomeWebViewClient all read this same instance.
     */
    SharedPreferences prefs = null;
    WebView webView;
    HomeWebViewClient webViewClient;
    /**
     * Starts VISIBLE or GONE according to showAssistant. The scroll listener hides and restores it
     * afterwards.
     */
    ImageView assistantImage;
    ApiClient apiClient;
    public FloatingActionButton voiceButton;

    /**
     * Same no-connection dialog, also not cancelable, as createRetryDialog. Here Retry launches
     * OnBoardingMainActivity instead of loading the page, and Cancel only dismisses, so the user
     * stays on this screen. Returns null if building throws.
     */
    private AlertDialog createOnboardingDialog(final Context context) {
        AlertDialog retryDialog = null;
        try {
            retryDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // While the network is still missing, Retry shows a fresh copy of
                                // this dialog. The loop ends only with a successful launch or
                                // Cancel.
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent onbIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        // onAssistantClicked sets the same fromCardView extra and
                                        // value, so both routes open OnBoardingMainActivity the
                                        // same way.
                                        onbIntent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(onbIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AlertDialog promptDialog = createOnboardingDialog(context);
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
     * Retry repeats the network check and calls loadWebView on the same view, or shows a new
     * dialog of this kind. Cancel navigates to newTrackHomeFragment. Returns null if building
     * throws.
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
                                // Navigation and the bottom-navigation selection change together
                                // so the selected tab matches the destination. If the host is not
                                // MainActivity, the cast throws and both are skipped.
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
     * Also runs again after each successful Retry. Each run sets a new scroll listener, which
     * replaces the earlier one because a View holds only one. It also looks up the ApiClient
     * again, builds a fresh URL and client, and starts another category fetch and another
     * analytics event.
     */
    private void loadWebView(View v) {
        try {
            webView = v.findViewById(R.id.newHome_webView);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A growing scrollY means moving further into the page. The button gets
                        // hide(), and a visible assistant image plays push_down_out and is set to
                        // GONE.
                        if (scrollY > oldScrollY) {
                            Log.d("webscroll", "up");
                            try {
                                // voiceButton is assigned only inside onViewCreated's try block,
                                // so this check covers a failed lookup.
                                if (voiceButton != null) {
                                    voiceButton.hide();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                // assistantImage is assigned in onViewCreated before loadWebView runs. If it
                                // is null, the catch absorbs the exception.
                                if (assistantImage.getVisibility()==View.VISIBLE) {
                                    Animation animation =
                                            AnimationUtils.loadAnimation(
                                                    getContext(),
                                                    R.anim.push_down_out
                                            );
                                    assistantImage.startAnimation(animation);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (scrollY < oldScrollY) {
                            Log.d("webscroll", "down");
                            try {
                                if (voiceButton != null) {
                                    voiceButton.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The image returns only when showAssistant is true; if it is false or
                            // missing, the image stays hidden. No animation plays on the way back
                            // in, unlike the hide path.
                            try {
                                boolean show = prefs.getBoolean("showAssistant", false);
                                if (show) {
                                    assistantImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reuses the host activity's ApiClient. If it is null, or the cast to MainActivity
                // throws, a new one is made for this fragment.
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
                // is explicitly on.
                if ((getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl = homeUrl + "&dark";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // prefs has to be set already: this method never assigns it, and onViewCreated does so before
            // calling checkConnectionAndLoad.
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // clearCacheOnLoad is a one-shot request: the first load after it is set uses
                // LOAD_DEFAULT and clears it, and later loads use LOAD_CACHE_ELSE_NETWORK. A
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
            // Appended only when the value is non-blank after trimming, but the untrimmed value is
            // what gets added. A stored value abc gives &prefs=abc; a value of only spaces adds
            // nothing. Because this comes after the dark flag, a night-mode URL ends with
            // &dark&prefs=abc.
            if (!prefs.getString("prefsPlan", "").trim().equals("")) {
                homeUrl += "&prefs=" + prefs.getString("prefsPlan", "");
            }
            Log.d("newhomeopen", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            // Fetches categories from the homeurl string resource. versionCode opens the query,
            // and the client's parameters follow in existing-query form. It does not wait for the
            // page.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode + apiClient.getParamsForExistingQuery(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //analytics

        try {
            Bundle bundle = new Bundle();
            // Logs newHomeopened with the languageset preference, defaulting to en. It runs even
            // if the load above failed.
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
     * Sends an asynchronous GET. The response is parsed as a JSON array and handled after this
     * method returns, so the stored category is not ready when loadWebView finishes.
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
                            // nextInt(len) picks from 0 to len-1; with 3 entries, index 0, 1 or 2.
                            // Any failure falls back to index 0. With an empty array that fallback
                            // throws as well, the outer catch takes it, and nothing is stored.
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

                // A failed request leaves any randomCategory stored earlier unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the active network. If the lookup throws, it reports true, so callers go ahead
     * as if connected.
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
     * Handles taps on the assistant image. With a network it opens OnBoardingMainActivity
     * directly; otherwise createOnboardingDialog keeps offering the same launch.
     */
    public void onAssistantClicked(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent onbIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    onbIntent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(onbIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog promptDialog = createOnboardingDialog(context);
                promptDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The window must draw its own system-bar backgrounds for setStatusBarColor to take
        // effect.
        window.setStatusBarColor(Color.BLUE);
        // Must be assigned first: the image setup below and loadWebView, reached through
        // checkConnectionAndLoad, both read prefs.
        prefs = getContext().getSharedPreferences(
                getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImage = view.findViewById(R.id.assistantImageView);
        try {
            // Visibility is set in both branches so the preference, not the layout default,
            // decides the starting state. A missing key counts as false and leaves the image GONE.
            boolean showImage = prefs.getBoolean("showAssistant", false);
            if (showImage) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The activity serves as the context for both the network check and any dialog
                    // shown.
                    onAssistantClicked(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        try {
            voiceButton = view.findViewById(R.id.main_fab_voice);
            // Only package names containing "kids" get hide() here; all others get show().
            if (getActivity().getPackageName().contains("kids")) {
                voiceButton.hide();
            } else {
                voiceButton.show();
            }
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The click is logged in its own try before the search screen starts, so
                        // an analytics failure does not block the launch. The event carries
                        // languageset (default en) and the package name as app_id.
                        Bundle bundle = new Bundle();
                        String language = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        bundle.putString("language", language);
                        bundle.putString("app_id", getContext().getPackageName());

                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        // Loading comes last because the scroll listener uses prefs, voiceButton and
        // assistantImage, and URL building uses prefs, all set above.
        checkConnectionAndLoad(getContext(), view);
    }

    public void checkConnectionAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebView(view);
            } else {
                AlertDialog promptDialog = createRetryDialog(context, view);
                promptDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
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
