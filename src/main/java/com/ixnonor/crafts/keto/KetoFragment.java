/*
 * Fragment form of the keto plan list. It fetches a JSON document of diet plans over HTTP, caches
 * it in shared preferences under "ketojsonval", and renders it into a RecyclerView, with a
 * progress bar shown while the first download is pending. onCreateView does all the setup and
 * picks the path. With a cached copy, it hides the bar, renders at once and refreshes only the
 * cache in the background. Without one, it shows the bar and calls loadRecipes. showPlans is the
 * only render step and the only place that hides the bar after a fetch. The retry dialog resends
 * the request and reopens itself after each failure, until a request succeeds or Cancel finishes
 * the host activity.
 */
package com.ixnonor.crafts.keto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

import ob.DietPlan;
import ob.PlanAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * All view and data fields are set in onCreateView, so showPlans and the request callbacks rely on
 * it having run.
 */
public class KetoFragment extends Fragment

{
    /**
     * The inflated layout, also returned from onCreateView as the fragment's view.
     */
    View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Visible while the first download is pending. showPlans hides it once the outer JSON object
     * and its "plans" key have parsed.
     */
    ProgressBar loading;
    /**
     * Created in onCreateView with the host activity. Every request path sends its GET through
     * getClient().
     */
    api.ApiClient apiClient;
    /**
     * The host's package-named preferences file, shared with KetoExplore, so both screens read and
     * write the same "ketojsonval" cache and "g"/"f" choices.
     */
    SharedPreferences prefs;
    /**
     * Rebuilt on each showPlans call and handed to a new adapter.
     */
    ArrayList<DietPlan> plans;
    /**
     * Replaced by a fresh list for every plan, so each DietPlan gets its own days. After the loop
     * it holds the last plan's days.
     */
    ArrayList<String> days;


    /**
     * Same retry dialog as in KetoExplore, cannot be dismissed without a choice, with labels
     * passed through getString. If building throws it returns null, and the caller's show() then throws
     * inside the caller's try.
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
                                // Connectivity is checked before resending. When offline, a new
                                // dialog is shown in place of the one the click has just closed.
                                if(isNetworkAvailable(context)){
                                    apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            try {
                                                Log.e("error splash", error.getMessage() +""+statusCode);
                                                // Each failed retry builds another dialog, so
                                                // retrying repeats until success or Cancel.
                                                createRetryDialog(context, url).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            try {
                                                // Decodes with the platform default charset. A null
                                                // body throws and is caught, so nothing is cached or
                                                // drawn.
                                                String response = new String(responseBody);
                                                JSONObject keto = new JSONObject(response);
                                                // Only bodies that parse as a JSON object reach the
                                                // cache, stored in their re-serialized form.
                                                prefs.edit().putString("ketojsonval", keto + "").apply();
                                                // Rendering also hides the progress bar that was
                                                // shown before the first fetch.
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
                            // context is whatever loadRecipes received, which is getActivity(), so
                            // Cancel closes the whole host activity rather than just this
                            // fragment.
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

        return dialog;
    }

    /**
     * Returns false only with no active or no connected network. If the lookup throws, it answers
     * true, so a request is still tried.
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
     * Online: fetch, cache and render. Offline, or when the request fails: retry dialog. The
     * progress bar stays visible because only showPlans hides it.
     */
    public void loadRecipes(String url, final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                // The callbacks arrive after this method returns. The bar stays up until a success
                // reaches showPlans.
                apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Log.e("error splash", error.getMessage() +""+statusCode);
                            // On failure the bar keeps spinning behind the dialog, and only a
                            // later successful retry hides it.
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
                            // The cache is written before rendering, so a render failure still
                            // leaves the new text for next time.
                            prefs.edit().putString("ketojsonval", keto + "").apply();
                            showPlans(keto + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                createRetryDialog(context, url).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs {"plans":{"all":[{"name":..., "days":[...], "cat":...}]}}. A missing "name" or "days"
     * on any entry throws and abandons the render. A missing "cat" gives the category "".
     */
    public void showPlans(String js) {
        try {
            JSONObject keto = new JSONObject(js);
            JSONObject plans = keto.getJSONObject("plans");
            JSONArray recipeArr = new JSONArray();
            // The bar is hidden as soon as "plans" is found, before the entries are read. So a
            // malformed entry still hides it, while unparseable text or a missing "plans" leaves
            // it spinning.
            try{loading.setVisibility(View.GONE);}catch(Exception e){e.printStackTrace();}
            JSONArray allPlans = plans.getJSONArray("all");
            this.plans = new ArrayList<DietPlan>();
            // Each entry yields one DietPlan and one slim {name, category} record at the same
            // index i.
            for (int i = 0; i < allPlans.length(); i++) {
                JSONObject obj = allPlans.getJSONObject(i);
                String name = obj.getString("name");
                JSONArray daysArr = obj.getJSONArray("days");
                String category = "";
                try {
                    // An unreadable "cat" keeps the "" default instead of failing the plan.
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
                    // Index i matches the plan's position in this.plans.
                    recipeArr.put(i, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A fresh list per plan, so plans never share their day lists.
                days = new ArrayList<String>();

                for (int j = 0; j < daysArr.length(); j++) {

                    // Day strings keep their JSON order. A non-string entry throws and abandons
                    // the render.
                    days.add(daysArr.getString(j));
                }
                this.plans.add(new DietPlan(name, days, category));
            }

            // Written only after every entry has parsed, so a half-built list is never stored.
            prefs.edit().putString("exploreRecipes", recipeArr + "").apply();
            // Keeps up to 20 off-screen item views before they are recycled.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The layout manager is built from the host activity on every render, replacing any
            // earlier one.
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // A new adapter is installed each time, so the list shows exactly the latest parse.
            PlanAdapter adapter = new PlanAdapter(getActivity(), getActivity(), this.plans, "all", "Explore", "keto.weightloss.diet.plan", "", "", null);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Parse and view errors are only logged. The list keeps its previous content.
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            Log.d("ioexceptionff", e.getMessage());
            Log.d("fahsdkjfs", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup waits for onCreateView, which needs the inflated views.
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_keto, container, false);
        recyclerView = rootView.findViewById(R.id.you_recycler_view);
        loading=rootView.findViewById(R.id.ketoLoading);
        // Same file as KetoExplore, since both use the package name, so a cache filled by one
        // screen is rendered by the other.
        prefs =getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
        apiClient=new api.ApiClient(getActivity(),null,null);
        // Built from the stored "g" and "f" filters, with defaults "woman" and "nonveg", plus
        // getParamsForExistingQuery's output. The values are not URL-encoded.
        String prefUrl="https://recipes.example/api/keto.php?g="+prefs.getString("g","woman")+"&f="+prefs.getString("f",
                "nonveg")+apiClient.getParamsForExistingQuery(getActivity());
        String url=prefUrl+"&appname=keto.weightloss.diet.plan";

        try{
            //log your url
            Log.d("ketojson",url);
            //try to get the cached .json
            String jsonKeto=prefs.getString("ketojsonval","");

            //if cached .json is found, show it and refresh the cache from the net in the background
            if(jsonKeto==null||jsonKeto.trim().equals("")){

                try{
                    // The bar stays visible until showPlans runs. On failure it remains behind the
                    // retry dialog.
                    loading.setVisibility(View.VISIBLE);
                    loadRecipes(url,getActivity());

                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{

                // Hidden before rendering, because the cached copy is shown synchronously.
                loading.setVisibility(View.GONE);
                showPlans(jsonKeto);

                if(isNetworkAvailable(getActivity())){
                    // This refresh only overwrites the cache and does not redraw, so new plans
                    // appear the next time the view is created. Failures are only logged, with no
                    // dialog, since cached data is on screen.
                    apiClient.getClient().get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            try{
                                Log.e("error splash", error.getMessage() +""+statusCode);
                            }catch(Exception e){e.printStackTrace();}
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try{
                                String response=new String(responseBody);
                                JSONObject keto=new JSONObject(response);
                                // A body that is not a JSON object throws before this write and
                                // leaves the old cache intact.
                                prefs.edit().putString("ketojsonval",keto+"").apply();

                            }catch(Exception e){
                                try{
                                    e.printStackTrace();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        }catch(Exception e){e.printStackTrace();}

        // Returned even when setup threw inside the try, so the fragment still gets its inflated
        // view.
        return rootView;
    }
}
