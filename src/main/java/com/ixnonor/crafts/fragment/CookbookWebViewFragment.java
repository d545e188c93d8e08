/*
 * Hosts a WebView that loads a URL passed in the fragment arguments, after appending query
 * parameters drawn from the ApiClient, shared preferences and the page title. onCreate registers a
 * back-press callback, onViewCreated builds the URL and configures and loads the WebView (or shows
 * a retry dialog when offline), and onDestroyView destroys the WebView and clears the field. Back
 * presses first try the WebView's own history, then the navigation back stack, and finish the
 * activity when neither applies. Public methods let the host activity call JavaScript functions in
 * the page or share a screenshot of it.
 */
package com.ixnonor.crafts.fragment;

import api.ApiClient;
import helpers.CookbookWebViewClient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import learn.all.anime.drawing.R;

public class CookbookWebViewFragment extends Fragment {
    /**
     * Set only when the URL contains "backstack=true"; while false, back presses never navigate
     * inside the WebView's history.
     */
    public boolean backStackEnabled = false;
    WebView webView;
    /**
     * Lets pages load and the retry dialog proceed even when the network check fails; passed to
     * the WebView client as it stands when onViewCreated runs.
     */
    boolean noInternetFallback = false;
    ProgressWheel progressWheel;

    String url;
    String title;

    /**
     * Set from the "video" and "tabbed" arguments only when those keys exist; tabbed mode
     * suppresses the no-connection dialog.
     */
    Boolean videoMode = false;
    Boolean tabbed = false;
    /**
     * Either the host activity's shared client or a new one, chosen in onViewCreated before any
     * URL parameters are built from it.
     */
    ApiClient apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Enabled from the start, so while this fragment is at least started it intercepts
            // every back press routed through the activity's dispatcher.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Binding the callback to this fragment's lifecycle makes it active only while the
                // fragment is started and removes it when the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            // The helper returns false when it has already moved back in the WebView history, so
            // that press is used up here.
            if (!goBackInWebViewIfPossible()) {
                return;
            }
            Log.e("webviewbackpress", "backpress 1");

            NavHostFragment hostFragment;
            try {
                // A cast failure finishes the activity; a null result is not caught here but fails
                // inside the later try, which also finishes the activity.
                hostFragment = ((NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
            } catch (Exception ex) {
                ex.printStackTrace();
                getActivity().finish();
                return;
            }

            // Speech is stopped before leaving so it does not carry on into the previous screen.
            try {
                ((SecondMainActivity) getActivity()).textToSpeech.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The count is read from the NavHostFragment's child manager, where navigation
                // destinations live; with no entries there is nothing to pop, so the activity
                // closes.
                if (hostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    ((SecondMainActivity) getActivity()).navController.popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
            }

        } catch (Exception e) {
            Log.e("webviewbackpress", "error is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Enables DOM storage, file and content URL access and the default cache policy; any failure
     * leaves the remaining settings unapplied and is ignored.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);
        } catch (Exception e){
        }
    }

    private AlertDialog buildNoConnectionDialog(String body) {
        // The dialog cannot be dismissed by tapping outside or pressing back, so the user must
        // pick retry or cancel.
        return new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(body).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Retry checks the network again; while still offline without the
                            // fallback it opens a fresh dialog with the no-internet text, so the
                            // user can keep retrying indefinitely.
                            if (!ApiClient.isNetworkAvailable(getActivity(), true)) { // No internet and not automatically fallbacking to internet
                                if (!noInternetFallback) {
                                    buildNoConnectionDialog(getString(R.string.no_internet)).show();
                                    return;
                                }
                            }
                            // The view is made visible before loading because the offline path in
                            // onViewCreated never did so.
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Cancel leaves the screen through the activity's back handling.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create();
    }

    private Bitmap captureWebViewBitmap(WebView webView) {
        // Enable Drawing Cache
        webView.setDrawingCacheEnabled(true);
        // The copy made with createBitmap below is needed because disabling the cache afterwards
        // releases the cached bitmap it was made from.
        webView.buildDrawingCache(true);

        // Create a bitmap; with no cache (not laid out, or too large for one) there is none
        Bitmap bitmap = webView.getDrawingCache() == null ? null : Bitmap.createBitmap(webView.getDrawingCache());

        // Disable Drawing Cache
        webView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public void onResume() {
        try {
            // Resumes the WebView's timers and media, and restores this page's title on the
            // activity each time the fragment returns to the foreground.
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (videoMode) {
        }
        super.onResume();
        try{
            Log.e("onResume", "webviewfragment");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            ((SecondMainActivity) getActivity()).onWebFragmentStopped();
            stopSpeech();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }


    @SuppressLint("SetWorldReadable")
    public void shareScreenshot() {
        // The WebView is captured twice: the first result only gates the share, and the second
        // bitmap is the one written.
        if (captureWebViewBitmap(webView) != null) {
            try {
                Bitmap bitmap = captureWebViewBitmap(webView);
                File imagePath = new File(requireContext().getExternalCacheDir(), "my_images/");
                imagePath.mkdirs(); // don't forget to make the directory
                // The file name is fixed, so each share overwrites the previous screenshot in the
                // cache directory.
                File img = new File(imagePath, "Image_123" + ".png");
                // The stream is closed even when writing fails.
                try (FileOutputStream out = new FileOutputStream(img)) {
                    if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                    out.flush();
                }
                // Marks the file readable by all users; receivers still get access through the
                // content URI and its read grant below.
                img.setReadable(true, false);

                // The authority must match a FileProvider declared in the manifest, otherwise
                // getUriForFile throws and the share is only logged.
                Uri screenshotUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".my.package.name.provider", img);
                Intent imageshareIntent = new Intent(Intent.ACTION_SEND);
                imageshareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the chosen receiving app temporary read access to the content URI.
                imageshareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageshareIntent.setType("image/*");
                imageshareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(imageshareIntent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void notifyShortLinkCreated(Uri uri) {
        try {
            // Posting runs the call on the WebView's UI thread, which evaluateJavascript requires,
            // so this method may be called from any thread; once onDestroyView has cleared the
            // field, the call fails and the exception is only logged.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((SecondMainActivity) getActivity()).onWebFragmentStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reuses the activity's client when the host is SecondMainActivity; otherwise, or if
            // that lookup throws, a standalone client is built.
            if (getActivity() instanceof SecondMainActivity) {
                apiClient = ((SecondMainActivity) getActivity()).apiClient;
            } else {
                apiClient = new ApiClient(getActivity(), null, null);
            }

        } catch (Exception ex) {
            apiClient = new ApiClient(getActivity(), null, null);
        }
        try {
            url = getArguments().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getArguments().getBoolean("cookingmode");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            boolean appendParams = getArguments().getBoolean("params");
            // Parameters are added only when the "params" argument is true and the package name
            // lacks the given substring; the separator depends on the URL, e.g. a URL without "?"
            // gets getParamsAsNewQuery, while one already containing "?" gets
            // getParamsForExistingQuery.
            if (!requireContext().getPackageName().contains("thaiRecipesNew") && appendParams) {
                if (url.contains("?")) {
                    url = url + apiClient.getParamsForExistingQuery(getActivity());
                } else {
                    url = url + apiClient.getParamsAsNewQuery(getActivity());
                }
            }

            try {
                // Each marker appends its own appname parameter, so a URL carrying several markers
                // ends up with several appname entries.
                if (url.contains("&aerobicdanceforlearn")) {
                    url = url + "&appname=" + "aerobics.workout.weightloss";
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url = url + "&appname=" + "baby.led.weaning.cookbook_ingredients";
                }
                boolean fromVideoPlanUrl = url.contains("fromVideoPlan");
                try {
                    if (fromVideoPlanUrl) {
                        // A missing "currentAppName" preference yields an empty value, appending
                        // "&appname=" with nothing after it.
                        url = url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentAppName", "");
                    }
                    if (url.contains("fromLessonModule")) {
                        // The course id is appended only when stored and non-empty, unlike the
                        // video-plan case above.
                        if (!getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "").equals("")) {
                            url = url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("afewfawaw", "url_passed: " + url);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        webView = view.findViewById(R.id.webView_main);
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // For example hour 23 or hour 2 selects the night background, while hour 6 and hour 18
            // keep the default.
            if (hour >= 19 || hour < 6) { // Between 7pm and 6am
                // Apply dark mode styles
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        progressWheel = view.findViewById(R.id.progress_wheel);
        try {
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // This client hides page console output; on API 17 and above it is replaced further
            // down by another client that does the same.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Console messages are swallowed
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
            });
            configureWebView(webView);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The title must be read here, before the "nameinapp" parameter is built from it
            // below; without a "title" argument the app name is used.
            if (getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            } else {
                title = getString(R.string.app_name);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            if (getArguments().containsKey("video")) {
                videoMode = getArguments().getBoolean("video");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            try {
                url.contains("saveinstance=true");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                url.contains("hidetoolbar=true");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (url.contains("backstack=true")) {
                    backStackEnabled = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                url.contains("bannerad=true");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The client receives the URL before "nameinapp" is appended, so it may differ from
            // the URL actually loaded below.
            webView.setWebViewClient(new CookbookWebViewClient(getActivity(), getActivity(),
                    url, webView, progressWheel, noInternetFallback, apiClient));
            try {
                // Enabling video play in webview
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage cmsg) {
                            return true;
                        }
                    });
                    // Allows page media to start without a tap, which autoplaying videos rely on.
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The single-argument encode uses the platform default charset; a null title makes
                // it throw and the parameter is skipped.
                String namePass = "&nameinapp=" + URLEncoder.encode(this.title);
                // The name is appended only when the URL already holds an "&", i.e. it already has
                // query parameters joined by that separator.
                if (url.contains("&")) {
                    url = url + namePass;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // The view is shown and loaded only when online or falling back; otherwise, unless
            // tabbed, the spinner is hidden and the retry dialog shown.
            if (ApiClient.isNetworkAvailable(getActivity(), true) || noInternetFallback) { // Internet available or falling back without it
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                if (!tabbed) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    buildNoConnectionDialog(getString(R.string.no_internet)).show();
                }
            }
        } catch (Exception ex) {
            // Any other failure while configuring or loading leaves the screen through the
            // activity's back handling.
            try {
                getActivity().onBackPressed();
            } catch (Exception exe) {
                exe.printStackTrace();
            }

            ex.printStackTrace();
        }

    }


    @Override
    public void onDestroyView() {
        try {
            ((SecondMainActivity) getActivity()).onWebFragmentStopped();
            stopSpeech();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Clearing the field after destroy makes later post-based calls fail into their catch
            // blocks instead of using a destroyed WebView.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    public void notifySpeechComplete() {
        try {
            // Posted so the page's speechComplete function runs on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSpeech() {
        try {
            // Calls the page's stop function on the UI thread; used by onPause and onDestroyView.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:stop()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when it stepped back in the WebView history and the press is consumed; returns
     * true when the caller should continue with normal back navigation, including when back-stack
     * mode is off, the view is hidden or there is no history.
     */
    public boolean goBackInWebViewIfPossible() {
        try {

            if (backStackEnabled) {
                if (webView != null) {
                    if (webView.isShown() && webView.canGoBack()) {
                        webView.goBack();
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }


}
