/*
 * Shows groups in the order set by two parallel lists: titles fixes how many rows there are, and
 * indexes maps each row to a position in groups. update replaces all three lists at once and
 * redraws every row, so they must always agree: indexes needs at least titles.size() entries, each
 * a valid index into groups. groups is empty until update runs, so no row may be bound before
 * then. Each bind rebuilds the row's app views from its group's apps.
 */
package grouping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import api.ApiClient;
import learn.all.anime.drawing.R;

/**
 * The app groups of GroupingFragment: one row per entry of the titles, showing the group at the
 * matching index with its image, name, description and its apps; an app opens OtherAppsActivity
 * with its package name as "appName".
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    private final Context context;
    private final Activity activity;
    private final int width;
    private ArrayList<GroupItem> groups = new ArrayList<>();
    private ArrayList<String> titles;
    private ArrayList<Integer> indexes;

    public GroupingAdapter(Context context, Activity activity, ApiClient apiClient, ArrayList<String> titles,
                           ArrayList<Integer> indexes, int width, int height) {
        this.context = context;
        this.activity = activity;
        this.titles = titles;
        this.indexes = indexes;
        this.width = width;
    }

    public void update(ArrayList<GroupItem> groups, ArrayList<String> titles, ArrayList<Integer> indexes) {
        this.groups = groups;
        this.titles = titles;
        this.indexes = indexes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The row count follows titles, not groups, so one group can fill several rows or none.
        return titles.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.grouping_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Rows reach groups through indexes: with indexes [2, 0], row 0 shows groups[2] and row 1
        // shows groups[0].
        GroupItem group = groups.get(indexes.get(position));
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        // The image is made a third of the given width tall, e.g. a width of 1080 gives 360. The
        // height is set on the existing layout params before Glide loads the image.
        holder.image.getLayoutParams().height = width / 3;
        Glide.with(context).load(group.getImageUrl()).into(holder.image);
        // Holders are recycled, so the previous group's app views are cleared first. A group with
        // null apps then shows no apps at all.
        holder.apps.removeAllViews();
        if (group.getApps() == null) {
            return;
        }
        for (final GroupApp app : group.getApps()) {
            TextView appView = new TextView(context);
            appView.setPadding(24, 24, 24, 24);
            appView.setText(app.getName());
            try {
                // A color string that parseColor can't read leaves the view's default background.
                // The catch keeps one bad color from ending the loop.
                appView.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each listener captures its own app, so a tap opens OtherAppsActivity for the package
            // of the view that was tapped.
            appView.setOnClickListener(v -> activity.startActivity(
                    new Intent(context, OtherAppsActivity.class).putExtra("appName", app.getPackageName())));
            holder.apps.addView(appView);
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;
        final LinearLayout apps;

        GroupHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grouping_image);
            name = view.findViewById(R.id.grouping_name);
            description = view.findViewById(R.id.grouping_description);
            apps = view.findViewById(R.id.grouping_apps);
        }
    }
}
