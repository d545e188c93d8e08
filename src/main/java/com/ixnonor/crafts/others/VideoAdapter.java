/*
 * Shows two lists as one. Positions below items.size() come from the category's BannerItems and
 * the rest from searchResults, which starts empty and is replaced by setSearchResults. Each bind
 * builds the Intent for SecondMainActivity: "url" and "title" for a video or search result, "name"
 * for a category. Glide loads the chosen image into the thumbnail.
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

import learn.all.anime.drawing.R;
import search.SearchResult;

/**
 * A category's videos (thumbnail, title, channel, views), followed by the web search results once
 * they are set. A video opens its watch page in the web screen, a search result its page; an item
 * without an id (a favourite category) opens that category's videos.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    /**
     * The video id is appended to this prefix to form the watch page address passed as "url".
     */
    private static final String WATCH_URL = "https://videos.example/watch?v=";

    private final ArrayList<BannerItem> items;
    private final Typeface regularTypeface;
    private final Typeface blackTypeface;
    private final Activity activity;
    /**
     * Starts empty, so getItemCount is just items.size() until results arrive.
     */
    private ArrayList<SearchResult> searchResults = new ArrayList<>();

    /** Only items, the typefaces and activity are used; the rest are the caller's layout hints. */
    public VideoAdapter(ArrayList<BannerItem> items, ArrayList<Integer> adPositions, Typeface regularTypeface,
                        Typeface blackTypeface, boolean isLargeScreen, int memoryClass, Resources resources,
                        String packageName, Activity activity, Object nativeAds, View progressView, boolean isSliding,
                        RecyclerView recyclerView, int screenWidth, int itemHeight, String query, boolean isTagSearch) {
        this.items = items;
        this.regularTypeface = regularTypeface;
        this.blackTypeface = blackTypeface;
        this.activity = activity;
    }

    public void setSearchResults(ArrayList<SearchResult> results) {
        searchResults = results;
        // A full refresh is needed because the results are appended after the videos and the total
        // count changes.
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView channel;
        final TextView views;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
            channel = view.findViewById(R.id.video_channel);
            views = view.findViewById(R.id.video_views);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
        // Typefaces are set once per created holder rather than per bind, since every row uses the
        // same ones.
        if (blackTypeface != null) {
            holder.title.setTypeface(blackTypeface);
        }
        if (regularTypeface != null) {
            holder.channel.setTypeface(regularTypeface);
            holder.views.setTypeface(regularTypeface);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Intent open = new Intent(activity, SecondMainActivity.class);
        String image;
        if (position < items.size()) {
            BannerItem item = items.get(position);
            // Category items have no title, so their name is shown, and later passed as the title,
            // instead.
            String title = item.getTitle() != null ? item.getTitle() : item.getName();
            holder.title.setText(title);
            holder.channel.setText(item.getChannelName());
            // A null view count clears the text so a recycled row does not keep another video's
            // count.
            holder.views.setText(item.getViewCount() != null ? activity.getString(R.string.video_views, item.getViewCount()) : "");
            // Falls back to the category's image when there is no high thumbnail.
            image = item.getHighThumbnail() != null ? item.getHighThumbnail() : item.getImageUrl();
            if (item.getId() != null) {
                open.putExtra("url", WATCH_URL + item.getId()).putExtra("title", title);
            } else {
                open.putExtra("name", item.getName());
            }
        } else {
            // Search results continue the numbering: with 3 items, position 3 is result 0 and
            // position 4 is result 1.
            SearchResult result = searchResults.get(position - items.size());
            holder.title.setText(result.getHeading());
            holder.channel.setText(result.getSentences());
            // Cleared so a recycled video row does not show its old view count on a search result.
            holder.views.setText("");
            image = result.getImg();
            open.putExtra("url", result.getUrl()).putExtra("title", result.getHeading());
        }
        Glide.with(activity).load(image).into(holder.thumbnail);
        // The lambda captures this bind's intent, so each row opens what it currently shows.
        holder.itemView.setOnClickListener(v -> activity.startActivity(open));
    }

    @Override
    public int getItemCount() {
        return items.size() + searchResults.size();
    }
}
