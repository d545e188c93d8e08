/*
 * Shows app groups in a vertical list fed by a GroupingAdapter. onViewCreated gets an ApiClient
 * and the package preferences, then creates the adapter over two lists that the adapter and this
 * class share. Next it parses any JSON cached under groupingDatas and starts an HTTP fetch. A
 * fetched response is parsed only when nothing is cached yet. It is then saved, so the next view
 * creation shows it. parseGroupings turns home.groups into GroupItem objects, each with its
 * GroupApp list, and passes them to the adapter.
 */
package com.ixnonor.crafts.fragment.grouping;

import api.ApiClient;
import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import grouping.GroupApp;
import grouping.GroupItem;
import grouping.GroupingAdapter;

import learn.all.anime.drawing.R;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class GroupingFragment extends Fragment {

    RecyclerView recyclerView;
    ApiClient apiClient;
    /**
     * The adapter receives this same list object at construction and again on each update.
     * parseGroupings appends one "groupings" title per group.
     */
    ArrayList<String> groupTitles;
    /**
     * Paired index by index with groupTitles, holding each group's position from 0 to n-1 for each
     * parse.
     */
    ArrayList<Integer> groupIndexes;
    SharedPreferences prefs = null;
    GroupingAdapter groupingAdapter;

    /**
     * Expects an object with home.groups, an array of group objects that may carry id, name,
     * shortDescription, imageUrl and apps. A missing string key becomes "". An empty input, or a
     * missing home or groups, leaves the adapter untouched. Any exception, such as a non-object
     * array entry, ends the parse silently before update, so no partial list reaches the adapter.
     */
    public void parseGroupings(String groupingDatas) {
        try {
            if (!groupingDatas.equals("")) {
                JSONObject groupingDatasJO = new JSONObject(groupingDatas);
                if (groupingDatasJO.has("home")) {
                    JSONObject homeJO = groupingDatasJO.getJSONObject("home");
                    if (homeJO.has("groups")) {
                        JSONArray groupsJA = homeJO.getJSONArray("groups");
                        ArrayList<GroupItem> groupItems = new ArrayList<>();
                        for (int i = 0; i < groupsJA.length(); i++) {
                            // Each group starts with no apps, so one without "apps" keeps none.
                            ArrayList<GroupApp> groupApps = null;
                            // For 3 groups, this appends "groupings" three times and the indexes
                            // 0, 1 and 2, one pair per group.
                            groupTitles.add("groupings");
                            groupIndexes.add(i);
                            String id = groupsJA.getJSONObject(i).has("id") ? groupsJA.getJSONObject(i).getString("id") : "";
                            String name = groupsJA.getJSONObject(i).has("name") ? groupsJA.getJSONObject(i).getString("name") : "";
                            String shortDescription = groupsJA.getJSONObject(i).has("shortDescription") ? groupsJA.getJSONObject(i).getString("shortDescription") : "";
                            String imageUrl = groupsJA.getJSONObject(i).has("imageUrl") ? groupsJA.getJSONObject(i).getString("imageUrl") : "";
                            if (groupsJA.getJSONObject(i).has("apps")) {
                                groupApps = new ArrayList<>();
                                JSONArray appsJA = groupsJA.getJSONObject(i).getJSONArray("apps");
                                for (int j = 0; j < appsJA.length(); j++) {
                                    String aid = appsJA.getJSONObject(j).has("id") ? appsJA.getJSONObject(j).getString("id") : "";
                                    String aname = appsJA.getJSONObject(j).has("name") ? appsJA.getJSONObject(j).getString("name") : "";
                                    String packageName = appsJA.getJSONObject(j).has("packageName") ? appsJA.getJSONObject(j).getString("packageName") : "";
                                    String frontImageUrl = appsJA.getJSONObject(j).has("frontImageUrl") ? appsJA.getJSONObject(j).getString("frontImageUrl") : "";
                                    String backImageUrl = appsJA.getJSONObject(j).has("backImageUrl") ? appsJA.getJSONObject(j).getString("backImageUrl") : "";
                                    String color = appsJA.getJSONObject(j).has("color") ? appsJA.getJSONObject(j).getString("color") : "";

                                    // add(j, ...) acts as an append here, because j equals the
                                    // list's current size. The same holds for groupItems.add(i,
                                    // ...).
                                    groupApps.add(j, new GroupApp(aid, aname, packageName, frontImageUrl, backImageUrl, color));
                                }
                            }
                            groupItems.add(i, new GroupItem(id, name, shortDescription, imageUrl, groupApps));
                        }
                        // Called once per completed parse with the full list. An empty groups
                        // array still produces a call with an empty groupItems.
                        groupingAdapter.update(groupItems, groupTitles, groupIndexes);
                    }
                }
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Sends an asynchronous GET whose handler runs later. prefs must already be set when the
     * response arrives, and onViewCreated sets it first. A failed request does nothing, so
     * whatever the cache displayed stays on screen.
     */
    public void fetchGroupings() {
        try {

            String groupingUrl = "https://grouping.example/apps-grouping-console/get-apps-api.php" + apiClient.getParamsAsNewQuery(getActivity());

            apiClient.getClient().get(groupingUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes the body with the platform default charset.
                        String groupingDatas = new String(responseBody);
                        // Parses only when no cache exists, because a cached copy was already
                        // displayed at view creation. The new body then replaces the cache for the
                        // next view creation.
                        if (prefs.getString("groupingDatas", "").equals("")) {
                            parseGroupings(groupingDatas);
                        }
                        prefs.edit().putString("groupingDatas", groupingDatas).apply();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            apiClient = ((MainActivity) getActivity()).apiClient;
            if (apiClient == null) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        }
        catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        // Assigned before fetchGroupings runs, because the response handler reads prefs.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Created before the adapter, so the adapter holds the same list objects that
        // parseGroupings later extends.
        groupTitles = new ArrayList<>();
        groupIndexes = new ArrayList<>();

        try {
            recyclerView = view.findViewById(R.id.groupingRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager1);
            // If this block throws, groupingAdapter stays null, and the later parse fails inside
            // its own catch.
            groupingAdapter = new GroupingAdapter(getActivity(), getActivity(), apiClient, groupTitles, groupIndexes, width, height);
            recyclerView.setAdapter(groupingAdapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The cached JSON is shown first, and the network fetch starts in either case.
            if (!prefs.getString("groupingDatas", "").equals("")) {
                parseGroupings(prefs.getString("groupingDatas", ""));
            }
            fetchGroupings();
        }
        catch (Exception e) {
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
        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }
}
