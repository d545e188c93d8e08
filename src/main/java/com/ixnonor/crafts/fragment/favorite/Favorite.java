/*
 * Lists the user's saved favorites from the ApiClient's storage. onViewCreated finds the list and
 * the empty-state layout, then reuses or builds an ApiClient and reads getFavorites. With at least
 * one item, the list is made visible and showFavorites chooses a layout and builds a
 * FavoriteAdapter; otherwise only the empty-state layout shows. The adapter is attached only when
 * the device is online. When offline, a non-cancelable dialog either retries the attach or, on
 * Cancel, finishes the host.
 */
package com.ixnonor.crafts.fragment.favorite;

import api.ApiClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.BannerItem;

import favorites.FavoriteAdapter;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

public class Favorite extends Fragment {

    private RecyclerView recyclerView;
    private View rootView;
    private ConstraintLayout noDataLayout;
    ApiClient apiClient;

    /**
     * Captures the list and adapter it is given, so Retry can attach that same adapter once a
     * connection exists. If Retry finds the device still offline, it builds and shows a new
     * dialog. Returns null if building throws.
     */
    private AlertDialog createNoConnectionDialog(Context context, RecyclerView recyclerView1, FavoriteAdapter favoriteAdapter) {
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
                                    recyclerView1.setAdapter(favoriteAdapter);
                                }
                                else
                                {
                                    createNoConnectionDialog(context, recyclerView1, favoriteAdapter).show();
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
                            // Finishes the host only when context is an Activity. Any other
                            // Context throws ClassCastException, which is logged, and the button
                            // press still closes the dialog.
                            try {
                                ((Activity) context).finish();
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
     * Returns true only for a connected active network, and also returns true when the check
     * itself throws.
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

    /**
     * Attaching the adapter is what makes the favorites appear, so offline they stay hidden until
     * a Retry succeeds.
     */
    public void showAdapter(Context context, RecyclerView recyclerView1, FavoriteAdapter favoriteAdapter)
    {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView1.setAdapter(favoriteAdapter);
            }
            else
            {
                createNoConnectionDialog(context, recyclerView1, favoriteAdapter).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires onViewCreated to have set recyclerView. Keeps up to 20 off-screen item views
     * cached.
     */
    public void showFavorites(ArrayList<BannerItem> bannerItems){
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        GridLayoutManager layoutManager = null;
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());

        // One item gets a single-column list, and more items get a two-column grid. For example, 5
        // favorites fill three grid rows, with the last row half full. onViewCreated calls this
        // only for non-empty lists, so the list branch here means exactly one item.
        if (bannerItems.size() <= 1)
        {
            recyclerView.setLayoutManager(layoutManager1);
        }
        else
        {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
        }

        // getContext() is valid for both the adapter and the network check, because this runs from
        // onViewCreated while the fragment is attached.
        FavoriteAdapter favoriteAdapter = new FavoriteAdapter(getContext(), bannerItems);

        showAdapter(getContext(), recyclerView, favoriteAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noDataLayout = view.findViewById(R.id.noDataLayout);
        recyclerView = view.findViewById(R.id.favoriteRecyclerView);

        try {
            // Reuses apiClient when getActivity() casts to MainActivity and has one set; a failed cast or a
            // null builds a new ApiClient.
            apiClient = ((MainActivity) getActivity()).apiClient;
            if (apiClient == null) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        }
        catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        try {
            // A null list and an empty list both take the empty-state branch. Any exception is
            // logged and leaves both views with the visibility set in the layout.
            ArrayList<BannerItem> bannerItems = apiClient.storage.getFavorites();
            if (bannerItems != null && bannerItems.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                showFavorites(bannerItems);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            Log.d("thearticleadapter", "from error "+e.getMessage());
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
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        return rootView;
    }
}
