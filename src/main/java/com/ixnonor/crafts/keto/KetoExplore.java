/*
 * Shows a list of diet plans from a JSON document that is fetched over HTTP and cached in the
 * app's shared preferences under "ketojsonval". On start, a cached copy is rendered at once and,
 * when a network is up, the cache is refreshed in the background without redrawing. With no cache,
 * onCreate calls loadRecipes, which fetches, caches and renders, or falls back to a retry dialog.
 * All rendering goes through showPlans, which parses the text into DietPlan objects, stores a slim
 * name/category list under "exploreRecipes" and installs a new PlanAdapter. The retry dialog
 * resends the same request and reopens itself after each failure, until a request succeeds or
 * Cancel finishes the activity.
 */
package com.ixnonor.crafts.keto;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

import ob.DietPlan;
import ob.PlanAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is set in onCreate, or by showPlans for plans and days, so the request callbacks and
 * showPlans rely on onCreate having run first.
 */
public class KetoExplore extends AppCompatActivity

{
    /**
     * Found once in onCreate, then reconfigured with a layout manager and adapter on every
     * showPlans call.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Built in onCreate; the first fetch, the background refresh and each retry all send their GET
     * through getClient().
     */
    api.ApiClient apiClient;
    /**
     * The private preferences file named after the package. It is read for "g", "f" and
     * "ketojsonval", and written with "ketojsonval" and "exploreRecipes".
     */
    SharedPreferences prefs;
    /**
     * Rebuilt from scratch by each showPlans call and handed to the new adapter.
     */
    ArrayList<DietPlan> plans;
    /**
     * Replaced by a fresh list for each plan in showPlans, so every DietPlan gets its own list.
     * After the loop it holds the last plan's days.
     */
    ArrayList<String> days;


    /**
     * Builds a dialog that cannot be dismissed without a choice. Retry resends the GET for url,
     * and Cancel finishes context as an Activity. If building throws, it returns null.
     */
    private AlertDialog createRetryDialog(final Context context, final String url) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // Connectivity is checked before resending. When offline, a fresh
                                // dialog is built and shown, because the button click has already
                                // closed this one.
                                if(isNetworkAvailable(context)){
                                    apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            try {
                                                Log.e("error splash", error.getMessage() +""+statusCode);
                                                // Each failed retry opens a new dialog, so retries
                                                // can go on without limit until one succeeds or the
                                                // user cancels.
                                                createRetryDialog(context, url).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            try {
                                                // Decodes with the platform default charset. A null
                                                // body throws here, and the catch below swallows it,
                                                // so nothing is cached or shown.
                                                String response = new String(responseBody);
                                                JSONObject keto = new JSONObject(response);
                                                // Parsing before storing means only text that forms
                                                // a JSON object is cached. keto + "" stores the
                                                // object's re-serialized form, not the raw bytes.
                                                prefs.edit().putString("ketojsonval", keto + "").apply();
                                                // Renders the freshly cached text, replacing
                                                // whatever list was on screen.
                                                showPlans(keto + "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }else {
                                    createRetryDialog(context, url).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast needs context to be an Activity. onCreate passes this, so
                            // Cancel closes this screen.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When this is null, a caller's show() throws a NullPointerException, which that caller's
        // own try block catches.
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keto_explore);

        recyclerView = findViewById(R.id.you_recycler_view);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        apiClient = new api.ApiClient(this, null, null);
        // The gender and food filters come from prefs with defaults, so with nothing saved the
        // query starts "?g=woman&f=nonveg". The rest comes from getParamsForExistingQuery. The
        // values are concatenated without URL-encoding.
        String prefUrl = "https://recipes.example/api/keto.php?g=" + prefs.getString("g", "woman") + "&f=" + prefs.getString("f", "nonveg") + apiClient.getParamsForExistingQuery(this);
        String url = prefUrl + "&appname=keto.weightloss.diet.plan";

        try {
            // log your url
            Log.d("ketoexplore", url);

            // try to get the cached .json
            String jsonKeto = prefs.getString("ketojsonval", "");

            // if cached .json is found, show it and refresh the cache from the net in the background
            if (jsonKeto == null || jsonKeto.trim().equals("")) {

                try {
                    // No cache means nothing to show yet, so the screen stays empty until this
                    // fetch succeeds or the retry dialog appears.
                    loadRecipes(url, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                {


                // The cached text is drawn first, so the list appears without waiting for the
                // network.
                showPlans(jsonKeto);
                if(isNetworkAvailable(this)){
                    // This refresh only rewrites the cache and never calls showPlans, so new data
                    // appears on the next start. Failures are just logged, with no dialog, because
                    // a list is already showing.
                    apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            try {
                                Log.e("error splash", error.getMessage() +""+statusCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String response = new String(responseBody);
                                JSONObject keto = new JSONObject(response);
                                // The same parse-then-store rule as the other handlers: a body
                                // that is not a JSON object leaves the old cache in place.
                                prefs.edit().putString("ketojsonval", keto + "").apply();
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when there is no active network or it is not connected. If the lookup
     * itself throws, for example because getSystemService returned null, it returns true, so a
     * request is still attempted.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected())
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Online: fetch, cache under "ketojsonval" and render. Offline, or when the request fails:
     * show the retry dialog, leaving the list as it was.
     */
    public void loadRecipes(String url, final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                // The callbacks arrive after this method has returned, so the caller learns
                // nothing about the outcome. Success renders and failure shows the dialog.
                apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Log.e("error splash", error.getMessage() +""+statusCode);
                            createRetryDialog(context, url).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            JSONObject keto = new JSONObject(response);
                            // The cache is written before rendering, so even if showPlans fails on
                            // this content, the next start reads the new text.
                            prefs.edit().putString("ketojsonval", keto + "").apply();
                            showPlans(keto + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // The dialog's Retry repeats this same url, so an offline start can recover
                // without reopening the screen.
                createRetryDialog(context, url).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"plans":{"all":[{"name":..., "days":[...], "cat":...}]}}. "name" and "days" are
     * required on every entry: one missing field throws, aborts the whole render, and leaves any
     * earlier adapter in place. "cat" is optional and defaults to "".
     */
    public void showPlans(String js) {
        try {
            JSONObject keto = new JSONObject(js);
            JSONObject plans = keto.getJSONObject("plans");
            // Collects one {name, category} object per plan, at the same index as the plan, for
            // storage under "exploreRecipes".
            JSONArray recipeArr = new JSONArray();
            JSONArray allPlans = plans.getJSONArray("all");
            this.plans = new ArrayList<DietPlan>();
            for (int i = 0; i < allPlans.length(); i++) {
                JSONObject obj = allPlans.getJSONObject(i);
                String name = obj.getString("name");
                JSONArray daysArr = obj.getJSONArray("days");
                String category = "";
                // A "cat" that cannot be read as a string leaves the category "" instead of
                // dropping the plan.
                try {
                    if (obj.has("cat"))
                        category = obj.getString("cat");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // put recipes in the .json
                try {
                    JSONObject item = new JSONObject();
                    if (obj.has("name"))
                        item.put("name", obj.getString("name"));
                    if (obj.has("cat"))
                        item.put("category", obj.getString("cat"));
                    // Uses the loop index, so entry i here matches plan i in this.plans.
                    recipeArr.put(i, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                days = new ArrayList<String>();

                for (int j = 0; j < daysArr.length(); j++) {

                    // The day strings keep their JSON order. An entry that cannot be read as a
                    // string throws and aborts the whole render.
                    days.add(daysArr.getString(j));
                }
                this.plans.add(new DietPlan(name, days, category));
            }

            // Written only after every plan has parsed, so a partial list is never stored.
            prefs.edit().putString("exploreRecipes", recipeArr + "").apply();
            // Keeps up to 20 off-screen item views before they are recycled.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // A new vertical layout manager is created on every render, replacing the previous
            // one.
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // A new adapter replaces any earlier one, so the list always shows the latest parse
            // rather than being updated in place.
            PlanAdapter adapter = new PlanAdapter(this, this, this.plans, "all", "Explore", "keto.weightloss.diet.plan", "", "", null);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Parse and view errors are only logged, and the screen keeps whatever it showed
            // before.
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            Log.d("ioexceptionff", e.getMessage());
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
