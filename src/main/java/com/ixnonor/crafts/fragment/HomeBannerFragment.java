/*
 * Shows a grid of category banners on the home screen, built from a JSON array of category
 * objects. onCreateView sets up the views and draws any cached categories through loadBanners,
 * then calls fetchCategories, whose success handler redraws from the server response and stores
 * it. loadBanners turns each JSON object into a BannerItem, picks a grid layout and hands the list
 * to BannerAdapter. It also fills the host MainActivity's keyword list and merges favorites
 * between ApiClient storage and SharedPreferences. The adapter is attached only when a network
 * check passes; otherwise a non-cancelable dialog offers retry or closing the activity, and most
 * steps sit in their own try/catch, so a failing step prints a stack trace and the next one still
 * runs.
 */
package com.ixnonor.crafts.fragment;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;
import com.ixnonor.crafts.others.BannerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import learn.all.anime.drawing.R;

import org.json.JSONArray;

/**
 * Home screen fragment; its view is inflated once and kept in rootView, so later onCreateView
 * calls return the same view without repeating the setup.
 */
public class HomeBannerFragment extends Fragment {

    /**
     * Cached inflated layout; while it is non-null, onCreateView skips every setup step.
     */
    View rootView;
    /**
     * Overlay shown while banners load; loadBanners, onPause and onResume hide it.
     */
    private View progressView;


    ApiClient apiClient;
    RecyclerView recyclerView;

    /**
     * Per-app memory limit in megabytes from ActivityManager, read in onCreateView and passed to
     * BannerAdapter.
     */
    int memoryClass;
    /**
     * Set to true at the end of each loadBanners call, whether or not the load succeeded; onResume
     * hides the progress view only when it is true.
     */
    boolean bannersLoaded=false;
    /**
     * Floating button that opens SecondMainActivity in search mode; the scroll listener added in
     * loadBanners hides and shows it.
     */
    public FloatingActionButton voiceFab;

    int screenWidth;
    boolean isLargeScreen;
    /**
     * Number of extra ad slots added to the banner count in loadBanners; onCreateView sets it to 0
     * before any load.
     */
    int adSlotCount=3;
    /**
     * List positions that get an ad placeholder instead of a banner; onCreateView replaces it with
     * an empty list, so by default every position holds a banner.
     */
    ArrayList<Integer> adPositions = new ArrayList<Integer>();
    BannerAdapter bannerAdapter = null;

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps, so the user has to choose
     * retry or cancel. Retry attaches the adapter if the network is now up, or else builds and
     * shows a new copy of this dialog, so the prompt keeps coming back until a connection exists.
     * Cancel casts the context to Activity and finishes it. Returns null if building fails.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {
        AlertDialog dialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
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
                                    buildNoConnectionDialog(context, recyclerView, adapter).show(); // loop until connection
                                }
                            }catch (Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            }catch (Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    });
            dialog = builder.create();
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return dialog;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not acted on; every selection goes to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the progress overlay and dismisses MainActivity's loadingDialog if it is showing. Each
     * step has its own try/catch, so a failed cast to MainActivity still leaves the overlay
     * hidden.
     */
    @Override
    public void onPause() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (((MainActivity) getActivity()).loadingDialog != null && ((MainActivity) getActivity()).loadingDialog.isShowing()) {
                ((MainActivity) getActivity()).loadingDialog.dismiss();
            }
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Returns true when the active network exists and reports connected. If reading the
     * connectivity service throws, it also returns true, so callers go ahead and attach the
     * adapter rather than show the offline dialog.
     */
    public boolean isNetworkAvailable(final Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }catch (Exception e1)
        {
            e1.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Attaches the adapter right away when isNetworkAvailable passes; otherwise shows the retry
     * dialog, which attaches the same adapter later on a successful retry.
     */
    public void setAdapterOrShowDialog(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {

        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                buildNoConnectionDialog(context, recyclerView, adapter).show();
            }
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Hides the overlay on return to the fragment only after a load has completed, so a fragment
     * resumed mid-load keeps showing progress.
     */
    @Override
    public void onResume() {
        try {
            if(bannersLoaded) {
                progressView.setVisibility(View.GONE);
            }
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }

        super.onResume();
    }
    /**
     * Loads the bold font from the app assets; returns null if the asset cannot be read, and that
     * null is passed on to BannerAdapter.
     */
    public Typeface getBlackTypeface(Context context)
    {
        Typeface typeface= null;
        try {
            typeface=Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return typeface;
    }
    /**
     * Loads the regular font from the app assets; returns null on failure, the same way as
     * getBlackTypeface.
     */
    public Typeface getRegularTypeface(Context context)
    {
        Typeface typeface= null;
        try {
            typeface=Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return typeface;
    }


    /**
     * Rebuilds the whole banner list from bannersArray, where each element needs a "category" and
     * "imgurl" and may have "deeplinkurl". The work runs in order: reset MainActivity.keywords,
     * build BannerItems, choose the layout manager, add ad placeholders, create and attach the
     * adapter, then append keyword resources. After that bannersLoaded is set and favorites are
     * merged and saved. sourceLink is not read here.
     */
    void loadBanners(JSONArray bannersArray,String sourceLink)
    {

        try {
            // The keyword list is replaced on every call, so repeated loads do not stack keywords
            // from earlier responses.
            try {
                ((MainActivity) getActivity()).keywords= new ArrayList<>();
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            ArrayList<BannerItem> bannerArrayList = new ArrayList<>();
            //create a list of all the banner items

            for (int i = 0; i < bannersArray.length(); ++i) {

                // Each setter has its own try/catch, so a missing field leaves only that property
                // unset and the item is still added. A missing deeplink becomes an empty string.
                BannerItem banneritem=  new BannerItem();
                try {
                    banneritem.setName(bannersArray.getJSONObject(i).getString("category"));
                    banneritem.setCategory(bannersArray.getJSONObject(i).getString("category"));
                    // Element 0 is never added as a keyword. Later elements are added when their
                    // category is not blank and not "premium"; for example, categories ["all",
                    // "paper", " ", "premium"] add only "paper".
                    if(i>0)
                    {
                        try {
                            if (!bannersArray.getJSONObject(i).getString("category").trim().isEmpty() && !bannersArray.getJSONObject(i).getString("category").trim().equals("premium")) {
                                ((MainActivity) getActivity()).keywords.add(bannersArray.getJSONObject(i).getString("category"));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    banneritem.setImageUrl(bannersArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // The thumbnail reuses the full image URL, so both properties point at the
                    // same picture.
                    banneritem.setThumbUrl(bannersArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    banneritem.setStartColor("#24C6DC");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    banneritem.setEndColor("#514A9D");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    banneritem.setDeeplink(bannersArray.getJSONObject(i).getString("deeplinkurl"));
                } catch (Exception e1) {
                    banneritem.setDeeplink("");
                }
                try {
                    bannerArrayList.add(banneritem);
                }catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }

            // A platform value of "t" always gets the two-column grid with wide rows.
            String platform = ApiClient.platform;
            if(platform!=null && platform.equals("t"))
            {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            // With two spans, positions 0, 3, 6 fill a whole row and positions
                            // 1-2, 4-5 share rows in pairs, so the grid alternates one wide card
                            // and two half cards.
                            return (position % 3 == 0) ? 2:1; // Every 3rd item spans 2 columns
                        }catch (Exception e1)
                        {
                            e1.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            else {
                GridLayoutManager gridLayoutManager;
                // Other platforms use the wide/half pattern only for more than 15 banners: 16
                // banners get the two-column grid, while 15 get a single column with one card per
                // row.
                if (bannerArrayList.size() > 15) {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 2);

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                return (position % 3 == 0) ? 2:1;
                            }catch (Exception e1)
                            {
                                e1.printStackTrace();
                                return 1;
                            }
                        }
                    });
                } else {
                    gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                }

                // Setup RecyclerView
                recyclerView.setLayoutManager(gridLayoutManager);
            }

            ArrayList<BannerItem> bitems = new ArrayList<>();

            // The final list has one entry per banner plus adSlotCount entries. With the values
            // onCreateView sets (0 slots, no ad positions), 10 banners give exactly 10 entries.
            final int totalItemsWithAds = bannerArrayList.size() + adSlotCount;
            // Spacing is 4% of screen width and cards are half of it, truncated to int; a
            // 1080-pixel screen gives spacing 43 (from 43.2) and cardWidth 540.
            int spacing = (int) (screenWidth * 0.04F);
            int bannerSpacing = (int) (screenWidth * 0.04F);
            int cardWidth = (int) (screenWidth * 0.5);


            // bannerIdx moves only on non-ad positions, so banners keep their JSON order and ad
            // placeholders are placed between them. For ad positions [2] and 3 banners A, B, C
            // with one slot, the list is A, B, ad, C.
            for (int i = 0, bannerIdx = 0; i < totalItemsWithAds; i++) {
                BannerItem currentItem = new BannerItem();
                // Positions listed in adPositions hold an ad placeholder, all others the next banner

                if (!adPositions.contains(i)) {
                    // The placeholder made above is discarded here and replaced by the next parsed
                    // banner.
                    currentItem = bannerArrayList.get(bannerIdx++);
                } else {
                    try {
                        // Ad placeholders are told apart from banners by the name and category
                        // "ad" and get their own gradient colors and deeplink value.
                        currentItem.setName("ad");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        currentItem.setStartColor("#606c88");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        currentItem.setEndColor("#3f4c6b");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        currentItem.setDeeplink("facebook");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        currentItem.setCategory("ad");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                try {
                    bitems.add(currentItem);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            // The adapter receives the computed sizes, fonts, screen and memory data, the progress
            // view and the recycler view; a new adapter is made on every load, replacing the
            // previous one.
            bannerAdapter = new BannerAdapter(bitems, cardWidth, screenWidth, spacing, bannerSpacing, adPositions,getRegularTypeface(getContext()), getBlackTypeface(getContext()),isLargeScreen,memoryClass,getResources(),getActivity().getPackageName(),getActivity(),null,progressView,true,recyclerView);
            // Attaching goes through the network check, so when offline the grid keeps its
            // previous adapter until a retry succeeds.
            setAdapterOrShowDialog(getContext(), recyclerView, bannerAdapter);
            // Scrolling down (positive dy) hides the search button and scrolling up shows it; dy
            // of 0 leaves it as it is.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        // Hide FABs when scrolling down
                        try {
                            voiceFab.hide();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if (dy < 0) {
                        // Show FABs when scrolling up
                        try {
                            voiceFab.show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            // The overlay is hidden as soon as the adapter is created, whether it was attached or
            // the offline dialog was shown.
            progressView.setVisibility(View.GONE);

            try {
                // Only three specific package names get extra keywords, each mapped to its own
                // comma-separated string resource; other packages keep only the category keywords.
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")||getActivity().getPackageName().equals("com.ixnonor.crafts")||getActivity().getPackageName().equals("com.ixnonor.beautyvideos")) {
                    int resID=0;
                    if(getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
                    {
                        resID=R.string.keywords_hairstyles;
                    }else if(getActivity().getPackageName().contains("com.ixnonor.crafts"))
                    {
                        resID=R.string.keywords_crafts;
                    }else if(getActivity().getPackageName().contains("com.ixnonor.beautyvideos"))
                    {
                        resID=R.string.keywords_beauty;
                    }
                    if(resID!=0) {
                        // The category keywords and the resource keywords are sorted separately,
                        // and the resource ones are appended after, so the result is two sorted
                        // runs rather than one sorted list. For example, categories [x, a] and
                        // resource "c,b" give [a, x, b, c].
                        String newkeywordArray[] = getString(resID).split(",");
                        ArrayList<String> newkeywords = new ArrayList<>(Arrays.asList(newkeywordArray));
                        Collections.sort(((MainActivity) getActivity()).keywords);
                        Collections.sort(newkeywords);
                        ((MainActivity) getActivity()).keywords.addAll(newkeywords);
                    }
                }
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // This is set outside the try, so a failed load still counts as loaded and onResume hides the
        // progress view.
        bannersLoaded=true;

        try {
            // Merges favorites saved in SharedPreferences into ApiClient storage. Entries already
            // present in the storage list (by equals) are removed first, then the rest are added
            // under their upper-cased name unless that key already exists.
            ArrayList<BannerItem> storedFavorites = apiClient.storage.getFavorites();
            ArrayList<BannerItem> savedFavorites = loadFavorites();
            if(savedFavorites!=null && savedFavorites.size()>0) {
                try {
                    for (int j = 0; j < savedFavorites.size(); j++) {
                        if (storedFavorites.contains(savedFavorites.get(j))) {
                            // The index is stepped back after each removal so the element that
                            // moves into slot j is checked next; for [A, B] where A is stored, A
                            // is removed and B, now at index 0, is still checked.
                            savedFavorites.remove(j--);
                        }
                    }
                }catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                for (BannerItem item : savedFavorites) {
                    // Keys are upper-cased names, so "Paper" and "PAPER" count as the same
                    // favorite. An item with a null name throws here, and the outer catch stops
                    // the rest of the loop.
                    if (!apiClient.storage.containsFavorite(item.getName().toUpperCase())) {
                        apiClient.storage.addFavorite(item.getName().toUpperCase(), item);
                    }
                }
            }
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        try {

            Log.d("thelistis",apiClient.storage.getFavorites()!=null ? "top "+apiClient.storage.getFavorites():"null value ");
            // Writes the merged storage list back to preferences, so the next loadFavorites sees
            // the combined set.
            saveFavorites(apiClient.storage.getFavorites());
            Log.d("thelistis","bottom ");
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }

    /**
     * Stores the list as Gson JSON under "favslist" in preferences named after the package.
     * apply() writes asynchronously and reports no failure.
     */
    public void saveFavorites(ArrayList<BannerItem> favorites)
    {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(favorites);

            editor.putString("favslist", json);
            editor.apply();
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
    /**
     * Reads the "favslist" JSON back into a BannerItem list. Returns null when the key is absent,
     * when the JSON cannot be parsed, or when the activity is not available.
     */
    public ArrayList<BannerItem> loadFavorites()
    {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            ArrayList<BannerItem> action = gson.fromJson(prefs.getString("favslist", null), new com.google.gson.reflect.TypeToken<ArrayList<BannerItem>>() {
            }.getType());
            return action;
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return null;

    }
/**
 * Static, so once one instance redraws from a changed server response, later non-forced fetches in
 * any instance of this class skip the changed-response branch for the life of the process.
 */
static boolean categoryRequested=false;
    /**
     * Last categories JSON read from storage; fetchCategories compares responses against it to
     * decide whether to redraw.
     */
    String lastCategoriesJson="";
    /**
     * Sends an asynchronous GET through the ApiClient HTTP client; the response handler runs
     * later, after onCreateView has already returned. With forceRefresh true every successful
     * response is drawn and stored. With false, a redraw happens when no cached JSON exists, or
     * when the response differs from it and categoryRequested is still false.
     */
    void fetchCategories(String categoriesUrl, Boolean forceRefresh)
    {
        try {
            apiClient.getClient().get(getContext(), categoriesUrl, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences prefs=HomeBannerFragment.this.getActivity().getSharedPreferences(HomeBannerFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        // The body is decoded with the platform default charset and must be a JSON
                        // array; otherwise parsing throws and nothing is drawn or stored.
                        String response = new String(responseBody);
                        JSONArray categoriesArray = new JSONArray(response);
                        try{
                            int k=categoriesArray.length();
                            Random random = new Random();
                            // Stores one category chosen at random under "randomCategory". An
                            // empty array makes nextInt(0) throw; the fallback then reads element
                            // 0, which throws too, so the outer catch skips the rest of the
                            // handler.
                            int randomIndex = random.nextInt(k);
                            prefs.edit().putString("randomCategory",categoriesArray.getJSONObject(randomIndex).getString("category")).apply();
                        }catch (Exception e1)
                        {
                            prefs.edit().putString("randomCategory",categoriesArray.getJSONObject(0).getString("category")).apply();
                            e1.printStackTrace();
                        }
                        if(forceRefresh) {
                            loadBanners(categoriesArray, "category");
                            // The raw response is saved under the key "main" and then read back,
                            // so lastCategoriesJson holds what storage returns, not the response
                            // string itself.
                            apiClient.storage.saveJson(response, "main");
                            lastCategoriesJson=apiClient.storage.loadJson();

                            Log.d("json new","loadfailed");
                        }else{
                            // && binds tighter than ||, so a null or empty cache always leads to a
                            // redraw, while a changed response redraws only while
                            // categoryRequested is false.
                            if(lastCategoriesJson==null || lastCategoriesJson.isEmpty() || !response.equals(lastCategoriesJson) && !categoryRequested)
                            {
                                categoryRequested=true;
                                loadBanners(categoriesArray, "category");
                                apiClient.storage.saveJson(response, "main");
                                lastCategoriesJson=apiClient.storage.loadJson();
                            }
                        }

                    }catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }

                }

                // Failures change nothing, so the cached categories drawn in onCreateView, if any,
                // stay on screen.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
    /**
     * Hides four toolbar items on the home screen. If any findItem returns null, the items after
     * it are not hidden, because the exception ends the try block.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        try {

            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }
        super.onCreateOptionsMenu(menu,menuInflater);

    }

    /**
     * Runs the full setup only on the first call. The order matters: screen width, ad settings and
     * memory class must be set before loadBanners runs, because it reads them to size cards and
     * build the adapter, and the cached JSON is drawn before the network fetch starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
        try {

            setHasOptionsMenu(true);
        }catch (Exception e1)
        {
            e1.printStackTrace();
        }

        if(rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            LinearLayout slidingLinear;
            try {
                slidingLinear = rootView.findViewById(R.id.slidingLinear);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                // Logs a home-page event with the stored "languageset" preference, defaulting to
                // "en".
                bundle.putString("language",getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en"));

                FirebaseAnalytics.getInstance(getActivity()).logEvent(
                        "homePageLoaded",bundle);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            // If the activity has no client or is not a MainActivity, a local one is made so
            // apiClient is never left null.
            try {
                // If the activity has no client or is not a MainActivity, a local one is made so
                // apiClient is never left null.
                if ((apiClient = ((MainActivity) getActivity()).apiClient) == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e1) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // The empty click handler takes the taps on the overlay, so they do not reach
                // views beneath it.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swallows clicks on the progress overlay
                    }
                });
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try {
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                // Any package name containing "kids" hides the search button at start; otherwise
                // it is shown.
                if(getActivity().getPackageName().contains("kids")){
                    voiceFab.hide();
                }else {
                    voiceFab.show();
                }
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        }catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                });

            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);

                // Initial layout with the same wide/half pattern; loadBanners replaces it based on
                // platform and banner count.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return (position % 3 == 0) ? 2:1;
                        }catch (Exception e1)
                        {
                            e1.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            try {
                Bundle bundle = this.getArguments();
                BannerItem search = (BannerItem) bundle.getSerializable("effectObject");
            }catch (Exception e1)
            {

            }
            try {
                isLargeScreen = ApiClient.isLargeScreen(getActivity(), true);
                // Ads are turned off here: 0 slots and no positions mean loadBanners fills every
                // position with a banner.
                adSlotCount = 0;
                adPositions = new ArrayList<>();

            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
            // Get the width of the screen
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // On API 17 and above getRealMetrics includes areas such as system bars, so
                // screenWidth is the full physical width; older versions use the usable width.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                }

                screenWidth = displayMetrics.widthPixels;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Get the memory class
            try {
                memoryClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }

            try {
                // The progress view is shown here and hidden again by loadBanners, or by onResume once
                // bannersLoaded is true.
                progressView.setVisibility(View.VISIBLE);
                String homeUrl = getString(R.string.homeurl);

                JSONArray categoriesArray=null;
                try {
                    // Cached categories are shown at once when present. The fetch with forceRefresh
                    // false then redraws only if the server response differs.
                    lastCategoriesJson = apiClient.storage.loadJson();
                    categoriesArray = new JSONArray(lastCategoriesJson);
                }catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if(categoriesArray!=null) {
                    loadBanners(categoriesArray, "category");
                }
                // The URL adds versionCode and the client's query parameters to the home URL; the
                // result arrives asynchronously through fetchCategories.
                fetchCategories(homeUrl+"?versionCode="+ApiClient.versionCode +
                        apiClient.getParamsForExistingQuery(getActivity()),false);
                try {
                    ApiClient.logEvent("Home page", "Loaded", ApiClient.eventTracker, true);
                }catch (Exception e1)
                {
                    e1.printStackTrace();
                }



            } catch (Exception e1) {
                e1.printStackTrace();
            }


            try {
                // Logged once per created view, since this block runs only while rootView was
                // null.
                ApiClient.logEvent("Sliding page","created",ApiClient.eventTracker,true);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }



        return rootView;
    }

}
