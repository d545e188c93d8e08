/*
 * Shows a one-column list of keywords from MainActivity.keywords that contain the text typed into
 * a search box, matched case-insensitively. onCreateView builds the view only once and keeps it in
 * rootView. It first filters with an empty string so every keyword is listed, then hands that list
 * to a SearchAdapter. On each text change, filterResults rebuilds the results field, the new list
 * goes to the adapter, and the no-results view is shown or hidden.
 */
package com.ixnonor.crafts.fragment;

import api.ApiClient;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchAdapter;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    SearchAdapter adapter;
    ApiClient apiClient;
    TextView noResultsView;
    RecyclerView recyclerView;
    View rootView;
    EditText searchBox;
    public ArrayList<String> results = new ArrayList<>();

    /**
     * Collects each keyword whose lowercase form contains the lowercase filter, so "Cat" matches
     * "wildcats" and an empty filter matches all. On an exception the stack trace is printed, and
     * results keeps either the old list or the matches found so far, depending on where it was
     * thrown.
     */
    private void filterResults(String filterText) {
        try {
            String lowerCaseFilter = filterText.toLowerCase();
            // A new list object replaces the old one rather than clearing it, so callers must pass
            // the new list on to the adapter.
            this.results = new ArrayList<>();
            // MainActivity.keywords is the static list of categories that HomeBannerFragment fills.
            for (String keyword : MainActivity.keywords) {
                if (keyword.toLowerCase().contains(lowerCaseFilter)) {
                    this.results.add(keyword);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the cached view, so the adapter and text listener are set up only once
        // per fragment instance.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(learn.all.anime.drawing.R.layout.search_fragment, container, false);
            try {
                this.apiClient = ((MainActivity) getActivity()).apiClient;
                // Falls back to a new ApiClient when the activity has none or the cast fails.
                if (this.apiClient == null) {
                    this.apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                this.apiClient = new ApiClient(getActivity(), null, null);
            }
            this.recyclerView = this.rootView.findViewById(learn.all.anime.drawing.R.id.recyclerView);
            this.searchBox = this.rootView.findViewById(learn.all.anime.drawing.R.id.search_box);
            this.noResultsView = this.rootView.findViewById(learn.all.anime.drawing.R.id.noresults);
            // A span count of 1 lays the grid out as a single column.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            this.recyclerView.setLayoutManager(layoutManager);
            try {
                // The empty filter fills results with every keyword, so the full list shows before
                // anything is typed.
                filterResults("");
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            this.adapter = new SearchAdapter(this.results, getActivity());
            this.recyclerView.setAdapter(this.adapter);
            this.searchBox.setHint("Search here");
            this.searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Re-filters the list on every change and shows the "no results" view when nothing matches
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        SearchFragment.this.filterResults(s.toString().toLowerCase());
                        // Passes the list just built, since filterResults replaced the results
                        // field with a new object.
                        SearchFragment.this.adapter.setItems(SearchFragment.this.results);
                        SearchFragment.this.adapter.notifyDataSetChanged();
                        try {
                            // A size below 1 means nothing matched the typed text.
                            if (SearchFragment.this.results.size() < 1) {
                                SearchFragment.this.noResultsView.setVisibility(View.VISIBLE);
                            } else {
                                SearchFragment.this.noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
            });
        }
        return this.rootView;
    }
}
