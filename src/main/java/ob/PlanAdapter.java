/*
 * Lists diet plans and builds one tappable label per day when a row is bound. A tap records
 * appName in the package-named shared preferences, then opens SecondMainActivity with that day's
 * URL and the plan's name as title. The plans list is held as given, so the row count follows it.
 */
package ob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import learn.all.anime.drawing.R;

/**
 * The keto plans, each with its name, category and one button per day. A day stores the app name
 * as "currentAppName" and opens the day's page in the web screen, which adds it as appname.
 * The callers also pass the list ("all"), the screen ("Explore"), two empty strings and null,
 * which the rows don't need.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final ArrayList<DietPlan> plans;
    private final String appName;

    public PlanAdapter(Context context, Activity activity, ArrayList<DietPlan> plans, String list, String screen,
                       String appName, String extra1, String extra2, Object extra3) {
        this.context = context;
        this.activity = activity;
        this.plans = plans;
        this.appName = appName;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.keto_plan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DietPlan plan = plans.get(position);
        holder.name.setText(plan.getName());
        holder.category.setText(plan.getCategory());
        // Holders are recycled, so the previous plan's day labels are removed before the new ones
        // are added.
        holder.days.removeAllViews();
        // Each entry of getDays is a URL. Labels count from one, so index 0 shows day 1 through
        // the keto_day string's format argument.
        for (int i = 0; i < plan.getDays().size(); i++) {
            final String url = plan.getDays().get(i);
            TextView day = new TextView(holder.days.getContext());
            day.setPadding(0, 12, 0, 12);
            day.setText(context.getString(R.string.keto_day, i + 1));
            // The lambda captures this day's plan and URL, so each label opens its own page.
            day.setOnClickListener(v -> openDay(plan, url));
            holder.days.addView(day);
        }
    }

    private void openDay(DietPlan plan, String url) {
        // The preference is written before the screen starts. apply changes the in-memory value at
        // once and writes to disk in the background, so the new screen already reads the new name.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("currentAppName", appName).apply();
        Intent intent = new Intent(activity, SecondMainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", plan.getName());
        activity.startActivity(intent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView category;
        final LinearLayout days;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.keto_plan_name);
            category = view.findViewById(R.id.keto_plan_category);
            days = view.findViewById(R.id.keto_plan_days);
        }
    }
}
