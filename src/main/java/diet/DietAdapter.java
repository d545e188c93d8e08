/*
 * Feeds the diet tab from the fragment's DietItem list, with an optional chips row in front that
 * shifts every item down by one. Course state lives in the app's private preferences under
 * "currentCourseId", "currentCourseName" and "currentCourseIdPos", shared with the fragment.
 * Picking a chip rewrites these values, empties the list and calls DietListFragment.loadData.
 * Opening a row from the course list makes that row's course current. Every row inflates the same
 * layout, with either the chip bar or the card hidden.
 */
package diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import org.json.JSONObject;

import java.util.ArrayList;

import api.ApiClient;
import learn.all.anime.drawing.R;

/**
 * The rows of the diet tab. When there are course names (prefs "courseVisibility"), the first row
 * holds the course chips: a chip makes its course the current one and reloads the list through
 * the fragment. A plan row opens its lesson page in the web screen.
 */
public class DietAdapter extends RecyclerView.Adapter<DietAdapter.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final ArrayList<DietItem> items;
    /**
     * Not final, so setInterstitialAd can replace it after construction; while it is null,
     * openLesson shows no ad.
     */
    private InterstitialAd interstitialAd;
    private final ArrayList<String> courseNames;
    /**
     * Parallel to courseNames: chip i shows courseNames[i] and stores coursePackageNames[i], so
     * this list needs at least as many entries.
     */
    private final ArrayList<String> coursePackageNames;
    private final DietListFragment fragment;
    /** True when this list was loaded while no course was current, so its rows are courses. */
    private final boolean courseList;

    /** apiClient is what the fragment passes; the rows need nothing from it. */
    public DietAdapter(Context context, Activity activity, ArrayList<DietItem> items, InterstitialAd interstitialAd,
                       ApiClient apiClient, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                       DietListFragment fragment) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.interstitialAd = interstitialAd;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        this.fragment = fragment;
        // Read once here, with "" as the default, so the flag keeps describing the list this
        // adapter was built for even after a course is chosen later.
        this.courseList = prefs().getString("currentCourseId", "").equals("");
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    private boolean hasChips() {
        // Both lists must be present and the names non-empty; an empty course list gives no chips
        // row and no position shift.
        return courseNames != null && coursePackageNames != null && !courseNames.isEmpty();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasChips() ? 1 : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.diet_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both visibilities are set on every bind because holders are reused between the chips row
        // and card rows.
        boolean chipsRow = hasChips() && position == 0;
        holder.chipsBar.setVisibility(chipsRow ? View.VISIBLE : View.GONE);
        holder.card.setVisibility(chipsRow ? View.GONE : View.VISIBLE);
        if (chipsRow) {
            bindChips(holder.chips);
            return;
        }
        // Removes the chips row offset: with chips, position 1 binds items[0]; without, position 0
        // does.
        final DietItem item = items.get(position - (hasChips() ? 1 : 0));
        holder.name.setText(item.getName());
        holder.badge.setText(item.getBadgeName());
        holder.description.setText(item.getTimeInfo());
        holder.quote.setText(item.getSchedule());
        // Goals are joined with a middle dot, so ["Strength", "Cardio"] shows as "Strength ·
        // Cardio".
        holder.goals.setText(TextUtils.join(" \u00b7 ", item.getGoals()));
        Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.tile_default_diet).into(holder.image);
        holder.card.setOnClickListener(v -> openLesson(item));
    }

    private void bindChips(ChipGroup group) {
        // Chips are rebuilt on each bind, so the old ones are removed first to avoid duplicates.
        group.removeAllViews();
        String current = prefs().getString("currentCourseId", "");
        for (int i = 0; i < courseNames.size(); i++) {
            final int pos = i;
            Chip chip = new Chip(group.getContext());
            chip.setText(courseNames.get(i));
            chip.setCheckable(true);
            // A chip is checked when its package name equals the current id; with no current
            // course, none is checked.
            chip.setChecked(coursePackageNames.get(i).equals(current));
            chip.setOnClickListener(v -> selectCourse(pos));
            group.addView(chip);
        }
    }

    /** Makes the chip's course the current one and reloads the list for it. */
    private void selectCourse(int pos) {
        prefs().edit().putString("currentCourseId", coursePackageNames.get(pos))
                .putString("currentCourseName", courseNames.get(pos))
                .putInt("currentCourseIdPos", pos).apply();
        // Clearing in place empties the list the fragment passed in, and the notify leaves only
        // the chips row on screen while loadData runs.
        items.clear();
        notifyDataSetChanged();
        fragment.loadData(activity);
    }

    /**
     * A row of the course list is a course and becomes the current one; a row of a course's own
     * list keeps that course. The lesson page then gets the course as its appname.
     */
    private void openLesson(DietItem item) {
        SharedPreferences prefs = prefs();
        if (courseList) {
            // The row's package name becomes the current id, the same kind of value the chips
            // store.
            prefs.edit().putString("currentCourseId", item.getPackageName())
                    .putString("currentCourseName", item.getName()).apply();
        }
        // The ad is shown before the lesson starts; with no ad set, the lesson opens directly.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("url", urlOf(item));
        intent.putExtra("title", item.getName());
        activity.startActivity(intent);
    }

    /**
     * Reads "url" from the stored JSON text; JSON that fails to parse gives "", and a missing key
     * also gives "" through optString.
     */
    private static String urlOf(DietItem item) {
        try {
            return new JSONObject(item.getJson()).optString("url");
        } catch (Exception e) {
            return "";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View chipsBar;
        final ChipGroup chips;
        final View card;
        final ImageView image;
        final TextView badge;
        final TextView name;
        final TextView description;
        final TextView quote;
        final TextView goals;

        ViewHolder(View view) {
            super(view);
            chipsBar = view.findViewById(R.id.diet_course_bar);
            chips = view.findViewById(R.id.diet_course_chips);
            card = view.findViewById(R.id.diet_item_card);
            image = view.findViewById(R.id.diet_item_image);
            badge = view.findViewById(R.id.diet_item_badge);
            name = view.findViewById(R.id.diet_item_name);
            description = view.findViewById(R.id.diet_item_description);
            quote = view.findViewById(R.id.diet_item_quote);
            goals = view.findViewById(R.id.diet_item_goals);
        }
    }
}
