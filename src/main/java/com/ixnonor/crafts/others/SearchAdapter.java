/*
 * Binds keyword strings to single-TextView rows and starts SecondMainActivity with the tapped
 * keyword as "name", the same extra the category banners send.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

/** The search's keywords; a row opens that keyword's videos. */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    private ArrayList<String> items;
    private final Activity activity;

    public SearchAdapter(ArrayList<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Replaces the list without notifying; the caller must notify the adapter afterwards for the
     * shown rows to change.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView keyword;

        Holder(TextView view) {
            super(view);
            keyword = view;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires search_item's root view to be a TextView; any other root throws
        // ClassCastException here.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String keyword = items.get(position);
        holder.keyword.setText(keyword);
        holder.keyword.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, SecondMainActivity.class).putExtra("name", keyword)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
