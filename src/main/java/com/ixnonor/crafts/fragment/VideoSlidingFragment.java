/*
 * Shows a scrollable list of video banners for one query, taken either from the stored favourites
 * or from a JSON array fetched from the server, and for English it adds text search results to the
 * same adapter. onCreateView reads the fragment arguments, then either loads favourites at once or
 * calls fetchVideos, which checks connectivity and calls requestVideos or shows a retry dialog.
 * requestVideos turns each JSON object into a BannerItem and passes the list to showVideos.
 * showVideos picks a layout manager, merges in any ad placeholders and builds a VideoAdapter from
 * fields set in onCreateView (screen size, memory class, isSliding, progressView). The isLoaded
 * flag links that load to onResume, which hides the progress view once a load has finished.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.others.VideoAdapter;
import api.ApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import search.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class VideoSlidingFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Thresholds mapped to count suffixes, held in a sorted map so formatCount can use floorEntry
     * to pick the largest threshold not above a value.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();
    /**
     * True when the "tag" argument is set; it picks the "?tag=" URL form over "?lurl=" and is
     * passed on to the adapter.
     */
    boolean isTagSearch = false;
    ApiClient apiClient;
    /**
     * Set at the end of showVideos, whether it succeeded or failed; onResume hides progressView
     * only once this is true.
     */
    boolean isLoaded = false;
    /**
     * screenWidth and screenHeight come from the display metrics and memoryClass from
     * ActivityManager, all set in onCreateView. They stay 0 if that lookup fails.
     */
    int screenWidth, screenHeight, memoryClass;
    /**
     * Full-view progress overlay. It is shown while a request runs and hidden on success, on
     * failure, in onPause and in onResume after a load.
     */
    private View progressView;
    /**
     * Indices in the merged list that hold ad placeholders. onCreateView resets it to an empty list.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();
    /**
     * Extra slots added to the loop bound in showVideos; both onCreateView and showVideos set it
     * to 0.
     */
    int adCount = 3;
    /**
     * The adapter last built by showVideos; the English search callback passes its results to
     * whichever adapter this holds at that moment.
     */
    VideoAdapter videoAdapter = null;
    View rootView;
    /**
     * isSliding comes from the "sliding" argument being the string "true" and picks a plain list
     * over a two-column grid in showVideos.
     */
    boolean isLargeScreen, isSliding = false;
    /**
     * The search term from the "name" argument; the value "favourites" switches every load to
     * local storage.
     */
    String query = "";
    /**
     * Filled by the secondary search request, then handed to the adapter; a new list is made each
     * time a video response arrives.
     */
    ArrayList<SearchResult> searchResults = null;

    static {
        // Each key is the smallest value that takes its suffix, so 1000 to 999999 format with "k"
        // and so on up to "E".
        SUFFIXES.put(1000L, "k");
        SUFFIXES.put(1000000L, "M");
        SUFFIXES.put(1000000000L, "G");
        SUFFIXES.put(1000000000000L, "T");
        SUFFIXES.put(1000000000000000L, "P");
        SUFFIXES.put(1000000000000000000L, "E");
    }

    /**
     * Formats a count with one significant decimal below 10 units and none above, so 999 gives
     * "999", 1234 gives "1.2k", 2000 gives "2k" and 15000 gives "15k"; negative values get a
     * leading "-".
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // The value is at least 1000 here, so floorEntry always finds an entry.
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1234 / (1000 / 10) = 12, so
        // 12 means 1.2 units.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the leading part is below 10 and its tenths digit is not
        // zero: 12 gives 1.2, but 20 gives a whole 2 and 150 gives 15.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Builds a modal "no connection" dialog that cannot be dismissed by back or an outside tap;
     * Retry rebuilds the same URL that fetchVideos builds, and Cancel finishes the host activity;
     * it returns null if building throws.
     */
    private AlertDialog createErrorDialog(final Context context, final String prefix) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(learn.all.anime.drawing.R.string.no_connection))
                    .setMessage(getString(learn.all.anime.drawing.R.string.no_internet))
                    .setPositiveButton(getString(learn.all.anime.drawing.R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again; while it is still down, a fresh
                                // dialog is built and shown, so the user stays in a Retry/Cancel
                                // loop until a connection appears or they cancel.
                                if (isNetworkAvailable(context)) {
                                    String finalQuery = prefix + URLEncoder.encode(query, "UTF-8") + "&versionCode=" + ApiClient.versionCode + apiClient.getParamsForExistingQuery(getActivity());
                                    requestVideos(finalQuery);
                                } else {
                                    createErrorDialog(context, prefix).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(learn.all.anime.drawing.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The context is cast to Activity, so this works only when the dialog
                            // was created with an activity context.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onPause() {
        try {
            // Hides the spinner so it is not left showing when the fragment comes back.
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Loads a typeface from the app's assets; it returns null if the asset cannot be loaded, and
     * the same holds for createRegularTypeface.
     */
    public Typeface createBlackTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    @Override
    public void onResume() {
        try {
            // Favourites are reloaded on every onResume so that changes made elsewhere appear. The old
            // adapter is cleared first.
            if (query.equals("favourites")) {
                try {
                    recyclerView.setAdapter(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadFavourites();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isLoaded) {
                progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Builds the list straight from stored favourites with no network call, so showVideos runs at
     * once on the calling thread.
     */
    void loadFavourites() {
        try {
            ArrayList<BannerItem> favs = apiClient.storage.getFavorites();
            showVideos(favs, "favs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET for the given URL; on success the JSON array becomes BannerItems shown through
     * showVideos, and on failure the spinner is hidden and a toast is shown.
     */
    void requestVideos(String finalQuery) {
        try {
            Log.e("json", "json data from server " + finalQuery);
            // The handler runs later, after the response comes back, so showVideos and every field
            // it uses are read at that time, not when the request is sent.
            apiClient.getClient().get(getContext(), finalQuery, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String tagsonline = new String(responseBody);
                        // The body must be a top-level JSON array; if not, parsing throws, nothing
                        // is shown and the code goes straight on to the language check below.
                        JSONArray videosArray = new JSONArray(tagsonline);
                        ArrayList<BannerItem> videos = new ArrayList<>();
                        int pos = 0;
                        // pos goes up once per added item in step with i, so each pass reads the
                        // i-th object.
                        for (int i = 0; i < videosArray.length(); i++) {
                            BannerItem item = new BannerItem();
                            try {
                                // Each field is read in its own try, so a missing or wrongly typed
                                // key leaves only that field unset and the item is still added.
                                item.setChannelName(videosArray.getJSONObject(pos).getString("channelname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setThumbnail(videosArray.getJSONObject(pos).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setHighThumbnail(videosArray.getJSONObject(pos).getString("high thumbnail"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Every fetched item gets the same fixed gradient pair, while ad
                                // placeholders in showVideos use a different pair.
                                item.setStartColor("#24C6DC");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setEndColor("#514A9D");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setTitle(videosArray.getJSONObject(pos).getString("title"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setId(videosArray.getJSONObject(pos).getString("id"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Tags and view count fail quietly with no log, since many entries
                                // may lack them.
                                JSONArray tagsJsonArray = videosArray.getJSONObject(pos).getJSONArray("tags");
                                item.setTags(tagsJsonArray);
                            } catch (Exception e) {
                            }
                            try {
                                // viewcount arrives as a string, is parsed as a long and
                                // formatted, then upper-cased, so "1234" becomes "1.2K"; a value
                                // that does not parse leaves the view count unset.
                                String views = formatCount(Long.parseLong(videosArray.getJSONObject(pos).getString("viewcount"))).toUpperCase();
                                item.setViewCount(views);
                            } catch (Exception e) {

                            }
                            try {
                                pos++;
                                videos.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The tag "category" is passed here and "favs" for favourites; showVideos
                        // does not read it.
                        showVideos(videos, "category");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Text search results are fetched only for English, and this runs even if the
                    // video list above failed to parse.
                    if (apiClient.language.equals("en")) {
                        try {
                            searchResults = new ArrayList<>();
                            AsyncHttpClient fetcher = new AsyncHttpClient();
                            String fetch;
                            URLEncoder.encode(query, "UTF-8");

                            try {
                                // For one particular host package the word " Keto" is appended to
                                // the query before it is encoded; any exception here, such as a
                                // detached fragment, falls back to the plain query.
                                if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                                    String query1 = query + " Keto";
                                    fetch = "https://search.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(query1, "UTF-8");
                                } else {
                                    fetch = "https://search.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(query, "UTF-8");
                                }
                            }
                            catch (Exception ex) {
                                fetch = "https://search.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q=" + URLEncoder.encode(query, "UTF-8");
                                ex.printStackTrace();
                            }
                            // The common query parameters are added after the encoded q value,
                            // just as they are for the video request.
                            fetcher.get(fetch + apiClient.getParamsForExistingQuery(getActivity()), new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {
                                        String results = new String(responseBody);
                                        // Each object maps to a SearchResult from heading, url,
                                        // img and sentences, with an empty string for any missing
                                        // key, so a partial object still adds an entry.
                                        JSONArray jsonArray = new JSONArray(results);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject res = jsonArray.getJSONObject(i);
                                            SearchResult result = new SearchResult(res.has("heading") ? res.getString("heading") : "", res.has("url") ? res.getString("url") : ""
                                                    , res.has("img") ? res.getString("img") : "", res.has("sentences") ? res.getString("sentences") : "");

                                            searchResults.add(result);
                                        }
                                        // The results go to the adapter that exists when this
                                        // response comes back; if building the adapter failed,
                                        // this call throws and the catch logs it.
                                        videoAdapter.setSearchResults(searchResults);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The request failed: the progress view goes, and the user is told.
                    try {
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(getContext(), learn.all.anime.drawing.R.string.no_internet, Toast.LENGTH_SHORT).show();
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
     * Reports whether an active network is connected; if the lookup itself throws, it returns true
     * so a request is tried anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Builds the request URL as prefix + URL-encoded query + "&versionCode=" + code + common
     * params, then sends it, or shows the retry dialog when offline.
     */
    public void fetchVideos(final Context context, final String prefix) {
        try {
            if (isNetworkAvailable(context)) {
                // For example, with the tag prefix the URL reads homeurl?tag=<encoded
                // name>&versionCode=<code> followed by the params from getParamsForExistingQuery.
                String finalQuery = prefix + URLEncoder.encode(query, "UTF-8") + "&versionCode=" + ApiClient.versionCode + apiClient.getParamsForExistingQuery(getActivity());
                requestVideos(finalQuery);

            } else {
                AlertDialog dialog = createErrorDialog(context, prefix);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same asset loading as createBlackTypeface, with the regular weight.
     */
    public Typeface createRegularTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Chooses a layout manager, merges banners with ad placeholders into one list and installs a
     * new VideoAdapter; on any error it shows an "empty" dialog that navigates back.
     */
    void showVideos(ArrayList<BannerItem> banners, String tag) {
        try {
            LinearLayoutManager layoutManager;
            // Platform "t" always gets a two-column grid; otherwise sliding mode gets a one-column
            // vertical list and the rest a two-column vertical grid. GridLayoutManager extends
            // LinearLayoutManager, so one variable holds either.
            if (ApiClient.platform != null && ApiClient.platform.equals("t")) {
                layoutManager =
                        new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                int scrollDirection = LinearLayoutManager.VERTICAL;
                if (isSliding) {
                    layoutManager = new LinearLayoutManager(
                            getActivity(),
                            scrollDirection,
                            false);
                } else {
                    layoutManager =
                            new GridLayoutManager(getActivity(), 2, scrollDirection, false);
                }
                recyclerView.setLayoutManager(layoutManager);
            }
            ArrayList<BannerItem> items = new ArrayList<>();
            int pos = 0;
            adCount = 0;
            // adCount was just set to 0, so the loop runs banners.size() times; each index found
            // in adPositions takes a placeholder in place of the next banner.
            for (int i = 0; i < (banners.size() + adCount); i++) {
                BannerItem item = new BannerItem();
                // pos counts only real banners, so it lags i by the number of placeholders already
                // placed.
                if (!adPositions.contains(i)) {
                    item = banners.get(pos);
                    pos++;
                } else {
                    // Placeholder entry for an ad slot
                    try {
                        // The placeholder is marked by the title and id "ad" plus its own gradient
                        // and channel name.
                        item.setTitle("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setStartColor("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setEndColor("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setChannelName("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setId("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The adapter receives a quarter of the screen height, along with the screen width and
            // memory class read in onCreateView.
            videoAdapter = new VideoAdapter(items, adPositions, createRegularTypeface(getContext()), createBlackTypeface(getContext()), isLargeScreen, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView, isSliding, recyclerView, screenWidth, screenHeight / 4, query, isTagSearch);
            recyclerView.setAdapter(videoAdapter);
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the list lands here, for instance a null banners list
            // from storage, since banners.size() then throws.
            try {
                String message = "No videos found";
                // The message checks for "fav" anywhere in the query, so the favourites query gets
                // the favourites wording.
                if (query.contains("fav")) {
                    message = "No favourites found";
                }
                // The query is cleared before the dialog so that a later onResume does not reload
                // favourites into a screen that is being left.
                query = "";
                // OK and cancelling by back or an outside tap both call onBackPressed, so the user
                // always leaves this screen from the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(message)
                        .setPositiveButton(getString(learn.all.anime.drawing.R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Set even after a failure, so onResume will still hide the progress view.
        isLoaded = true;
    }

    /**
     * Hides the three host activity menu items that do not apply on this screen; a missing item
     * makes findItem return null and the catch logs it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.findItem(learn.all.anime.drawing.R.id.action_next).setVisible(false);
            menu.findItem(learn.all.anime.drawing.R.id.turn_off).setVisible(false);
            menu.findItem(learn.all.anime.drawing.R.id.favs).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The view is inflated once and kept in rootView; on later calls all setup and loading are
     * skipped and the same view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rootView == null) {
            rootView = inflater.inflate(learn.all.anime.drawing.R.layout.video_fragemnt_adapter, container, false);
            try {
                LinearLayout slidingLayout = rootView.findViewById(learn.all.anime.drawing.R.id.slidingLinear);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reuses the host activity's ApiClient when there is one; a null client or a host
                // of another type (the cast throws) gets a new ApiClient.
                if ((apiClient = ((SecondMainActivity) getActivity()).apiClient) == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(learn.all.anime.drawing.R.id.progressView);
                progressView.setVisibility(View.GONE);
                // An empty click listener makes the overlay clickable, so it takes taps while
                // visible and stops them reaching the list beneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recyclerView = rootView.findViewById(learn.all.anime.drawing.R.id.recyclerView);
                // This horizontal manager is temporary; showVideos always replaces it before
                // setting an adapter.
                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false);
                recyclerView.setLayoutManager(layoutManager);
                try {
                    isSliding = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getArguments() returning null throws here and is caught, leaving isSliding
                // false.
                String sliding = getArguments().getString("sliding");
                if (sliding != null && sliding.equals("true")) {
                    isSliding = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                try {
                    // Missing arguments leave isTagSearch false, so the "?lurl=" form is used.
                    isTagSearch = getArguments().getBoolean("tag", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                query = getArguments().getString("name");
                String tagUrl = getString(learn.all.anime.drawing.R.string.homeurl) + "?" + "lurl=";
                if (isTagSearch) {
                    tagUrl = getString(learn.all.anime.drawing.R.string.homeurl) + "?" + "tag=";
                }
                // A null "name" argument makes query.equals throw, so no load starts and the catch
                // logs it.
                if (query.equals("favourites")) {
                    loadFavourites();
                } else {
                    // fetchVideos adds the encoded query, the versionCode and the common params.
                    fetchVideos(getActivity(), tagUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                isLargeScreen = ApiClient.isLargeScreen(getActivity(), true);
                // loadFavourites above builds its adapter at once, so on that path the adapter
                // gets these fields and the screen metrics as they stood before this point; the
                // network path reads them only when its response arrives.
                adCount = 0;
                adPositions = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // From API 17 the real metrics include system bars, while older versions report
                // only the app's area.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                }
                screenHeight = displayMetrics.heightPixels;
                screenWidth = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // The memory class is the app's heap limit in megabytes and is passed on to the
                // adapter.
                memoryClass = am.getMemoryClass();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The spinner shows even if a favourites load already hid it; onResume then hides
                // it again because isLoaded is already true.
                progressView.setVisibility(View.VISIBLE);
                try {
                    ApiClient.logEvent("Sliding page", "effects added", ApiClient.eventTracker, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Logs the page creation once, since this block runs only while rootView is being
                // built.
                ApiClient.logEvent("Sliding page", "created", ApiClient.eventTracker, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The same inflated view is returned every time, so the list and its adapter survive the
        // view being recreated.
        return rootView;
    }
}
