/*
 * Binds each BannerItem to a banner row and reads and writes favourites through a FavoriteStore
 * built from the activity. The star's state is looked up in the store on every bind. A tap toggles
 * the stored entry and rebinds just that row, so the icon always follows the store. Row taps pass
 * only the item's name to SecondMainActivity.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import api.FavoriteStore;
import learn.all.anime.drawing.R;

/**
 * The home's category banners: image, name and a favourite star. A banner opens its category's
 * videos; the star adds the category to the favourites (keyed by its upper-cased name) or removes it.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {

    private final ArrayList<BannerItem> items;
    private final Typeface titleTypeface;
    private final Activity activity;
    private final FavoriteStore store;

    /** The arguments between items and the typefaces, and after activity, are the caller's layout hints; unused. */
    public BannerAdapter(ArrayList<BannerItem> items, int cardWidth, int screenWidth, int spacing, int bannerSpacing,
                         ArrayList<Integer> adPositions, Typeface regularTypeface, Typeface blackTypeface,
                         boolean isLargeScreen, int memoryClass, Resources resources, String packageName,
                         Activity activity, Object nativeAds, View progressView, boolean isHome, RecyclerView recyclerView) {
        this.items = items;
        // Only the black typeface is kept, and only the name text gets it; a null typeface leaves
        // the layout's own font.
        this.titleTypeface = blackTypeface;
        this.activity = activity;
        this.store = new FavoriteStore(activity);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final ImageView favorite;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.banner_image);
            name = view.findViewById(R.id.banner_name);
            favorite = view.findViewById(R.id.banner_favorite);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BannerItem item = items.get(position);
        // The upper-cased name is the store key, so items named "Cats" and "cats" share one
        // favourite entry.
        final String key = item.getName().toUpperCase();
        holder.name.setText(item.getName());
        if (titleTypeface != null) {
            holder.name.setTypeface(titleTypeface);
        }
        Glide.with(activity).load(item.getImageUrl()).into(holder.image);
        holder.favorite.setImageResource(store.containsFavorite(key)
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.favorite.setOnClickListener(v -> {
            if (store.containsFavorite(key)) {
                store.removeFavorite(key);
            } else {
                store.addFavorite(key, item);
            }
            // getAdapterPosition is read at tap time rather than using the bound position, so the
            // row that is rebound is the one the holder shows now, even if items moved since
            // binding.
            notifyItemChanged(holder.getAdapterPosition());
        });
        // The lambda captures this bind's item, so a recycled holder is rewired on every bind to
        // the item it now shows.
        holder.itemView.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, SecondMainActivity.class).putExtra("name", item.getName())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
