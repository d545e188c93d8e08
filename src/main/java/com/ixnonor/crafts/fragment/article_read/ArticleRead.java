/*
 * Shows a list of articles in a RecyclerView, using a JSON array cached in shared preferences
 * under "jsonval". onViewCreated draws any cached JSON at once and logs an analytics event. It
 * then calls fetchArticles if nothing is cached or if the stored day stamp is not today.
 * fetchArticles builds the request URL from the ApiClient parameters, an app name chosen by
 * package and language, and paging settings, then downloads with Ion. parseArticles turns JSON
 * text into Article objects, and setupRecyclerView binds them after a connectivity check that can
 * show a retry dialog. The view and preferences fields must be set, by onCreateView and
 * onViewCreated, before fetching or parsing runs.
 */
package com.ixnonor.crafts.fragment.article_read;

import api.ApiClient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.ixnonor.crafts.activity.MainActivity;

import com.koushikdutta.async.future.FutureCallback;

import articles.ArticleAdapter;
import articles.Article;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import learn.all.anime.drawing.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;

public class ArticleRead extends Fragment {

    /**
     * The preference file named after the package, set in onViewCreated; both download callbacks
     * read and write it.
     */
    SharedPreferences preferences;
    /**
     * The root view from onCreateView; setupRecyclerView and the snackbar need it.
     */
    View view;
    private RecyclerView recyclerView;
    /**
     * The display width in pixels, 0 until onViewCreated reads the display metrics; it is passed
     * to ArticleAdapter.
     */
    int screenWidth = 0;
    /**
     * Retry binds the adapter that was already built, or shows a new dialog if the device is still
     * offline. Cancel dismisses the dialog and returns to the home destination.
     */
    private AlertDialog createNoConnectionDialog(Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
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
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    createNoConnectionDialog(context, recyclerView, adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    // Move back to home fragment
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                                    // Reset the selected item to the "Home" tab
                                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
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
        return noConnectionDialog;
    }

    public void fetchArticles() {
        try {
            // Unlike the aerobics screen, there is no fallback ApiClient here. If the host has
            // none, the exception goes to the outer catch and nothing is fetched.
            ApiClient apiClient = ((MainActivity) getActivity()).apiClient;
            String url = getContext().getString(R.string.app_article_url) + apiClient.getParamsAsNewQuery(getActivity());
            // For this package, the suffix depends on languageset: ar, ru, fr, es and pl each add
            // an app name for that language. Any other value, such as "de", adds nothing, so the
            // base feed is used.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (preferences.getString("languageset", "en").equals("ar")) {
                    url += "&appname=com.ixnonor.ketorecipes_ar";
                } else if (preferences.getString("languageset", "en").equals("ru")) {
                    url += "&appname=com.ixnonor.ketorecipes_ru";
                } else if (preferences.getString("languageset", "en").equals("fr")) {
                    url += "&appname=com.ixnonor.ketorecipes_fr";
                } else if (preferences.getString("languageset", "en").equals("es")) {
                    url += "&appname=com.ixnonor.ketorecipes_es";
                } else if (preferences.getString("languageset", "en").equals("pl")) {
                    url += "&appname=com.ixnonor.ketorecipes_pl";
                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (preferences.getString("languageset", "en").equals("ar")) {
                    url += "&appname=learn.all.anime.drawing_ar";
                } else if (preferences.getString("languageset", "en").equals("fr")) {
                    url += "&appname=learn.all.anime.drawing_fr";
                } else if (preferences.getString("languageset", "en").equals("th")) {
                    url += "&appname=learn.all.anime.drawing_th";
                }
            }

            try {
                // Checked against the activity's package name: one more package is sent the app
                // name of a different package's feed.
                if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")) {
                    url += "&appname=com.ixnonor.crafts";
                }
            } 
            catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Paging is always page 1 with 60 items, appended after every app name parameter.
                url += "&rstream&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Whether anything is cached decides the path below: the first download with a
            // progress snackbar, or a quiet refresh.
            String json = preferences.getString("jsonval", "");

            // With nothing cached, an indefinite snackbar is shown. It is dismissed after a
            // non-null response has been stored and displayed, or offers Retry when none came.
            if (json == null || json.trim().equals("")) {
                // When the device reports no mobile network info, Wi-Fi state alone decides the
                // message. Otherwise, either network being connected gives the "downloading"
                // message.
                try {
                    String msg = null;
                    ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(getContext().CONNECTIVITY_SERVICE);
                    if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
                        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            msg = getResources().getString(R.string.downloading_content);;
                        } else {
                            msg = getResources().getString(R.string.no_internet);;
                        }
                    } else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                            || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        msg = getResources().getString(R.string.downloading_content);;
                    } else {
                        msg = getResources().getString(R.string.no_internet);;
                    }

                    // LENGTH_INDEFINITE keeps the snackbar up until the callback dismisses it or
                    // changes it.
                    final Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();

                    Ion.with(getContext()).load(url).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray json) {
                            if (json != null) {
                                // On the first download, the array size and the JSON are both
                                // stored. The size is needed so later refreshes can compare
                                // against it.
                                preferences.edit().putInt("jsonvalLength", json.size()).apply();
                                preferences.edit().putString("jsonval", json + "").apply();
                                parseArticles("" + json);
                                // Dismiss the snackbar after successful fetch
                                if (snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                            } else {
                                // The request failed: the snackbar says so, and Retry asks again.
                                snackbar.setText(R.string.no_internet).setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Since jsonval is still empty, the retry takes this same
                                        // first-download path again and shows a new snackbar.
                                        fetchArticles();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Refresh path: a new response replaces jsonval at most once per day, keyed by
                    // "articleSeed", which is a separate key from "articleDataSeed". The list is
                    // redrawn only when the item count changes. For example, a stored count of 60
                    // and a new count of 60 means no redraw even if the contents differ, while a
                    // new count of 58 means a redraw.
                    Ion.with(getContext()).load(url).asJsonArray().setCallback(new FutureCallback<JsonArray>() {

                        @Override
                        public void onCompleted(Exception e, JsonArray json) {
                            if (json != null) {
                                try {
                                    // Getting current date
                                    Date currentDate = Calendar.getInstance().getTime();
                                    // Formatting the date
                                    String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentDate);
                                    // This reads the same file as the preferences field, because
                                    // both are named after the package.
                                    if(!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(today)) {
                                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", today).apply();
                                        preferences.edit().putString("jsonval", "" + json).apply();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                if (preferences.getInt("jsonvalLength", 0) != json.size()) {
                                    parseArticles("" + json);
                                }
                                // The count is stored after the comparison, so the next refresh
                                // compares against this response.
                                preferences.edit().putInt("jsonvalLength", json.size()).apply();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to check network availability
    public boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists and reports connected. If the check
        // itself throws, it returns true.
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
     * The adapter is attached only when a network is reported. So even cached articles show up
     * only while online; offline, the retry dialog appears instead.
     */
    public void checkNetworkAndSetAdapter(Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                createNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key leaves that field at "" or 0. A key that is present but has the wrong type is
     * printed and also keeps the default. "img" and "decsription" are read as arrays, and only
     * their first element is used. An element that is not an object stops the whole parse in the
     * outer catch, so the list is not rebuilt. An empty array still binds an empty list.
     */
    public void parseArticles(String result){
        try {
                ArrayList<Article> articles= new ArrayList<>();
                JSONArray data = new JSONArray(result);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    String Author= "";
                    int id = 0;
                    String Title = "";
                    String img = "";
                    String desc = "";
                    try {
                        Author = jsonObject.has("Author") ? jsonObject.getString("Author") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        Title = jsonObject.has("Title") ? jsonObject.getString("Title") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        img = jsonObject.has("img") ? jsonObject.getJSONArray("img").getString(0) : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        desc = jsonObject.has("decsription") ? jsonObject.getJSONArray("decsription").getString(0) : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The list grows in loop order, so inserting at index i is the same as
                    // appending.
                    articles.add(i,new Article(Author,Title,id, img ,desc));
                }
                setupRecyclerView(articles);
        }
        catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // preferences is first set here. Any cached JSON is parsed at once, so the list
            // appears before the network answers.
            preferences = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            DisplayMetrics refMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(refMetrics);
            screenWidth = refMetrics.widthPixels;
            String json = preferences.getString("jsonval", "");
            if (json != null && !json.trim().equals("")) {
                parseArticles(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle params = new Bundle();
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            params.putString("language", preferences.getString("languageset", "en"));
            params.putString("app_id", getActivity().getPackageName()); // Log the app. ID
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //fetch article data if the data is not stored in preferences yet.

        if(preferences.getString("jsonval", "").equals("")){
            fetchArticles();
        }
        else{   //execute this else block when the data is already stored in preferences.
            try {
                // Getting current date
                Date currentDate = Calendar.getInstance().getTime();
                // Formatting the date
                String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentDate);

                //check if the articles were already fetched today
                if(!preferences.getString("articleDataSeed", "").equals(today)){
                    preferences.edit().putString("articleDataSeed", today).apply();
                    fetchArticles();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    public void setupRecyclerView(ArrayList<Article> articles){
        try {
            // Each call looks up the RecyclerView again and builds a new layout manager and
            // adapter, replacing the previous ones.
            recyclerView = view.findViewById(R.id.articleRecyclerView);
            // Keeps up to 20 off-screen item views so scrolling back does not rebind them.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            ArticleAdapter adapter = new ArticleAdapter(getActivity(), articles, screenWidth);
            checkNetworkAndSetAdapter(getContext(), recyclerView, adapter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the view field because setupRecyclerView and the snackbar use it later.
        view = inflater.inflate(R.layout.fragment_article_read, container, false);
        return view;
    }
}
