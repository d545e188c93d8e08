/*
 * Holds one plan's name, days and category. The days list is stored and returned as given, so
 * changes to it show through getDays.
 */
package ob;

import java.util.ArrayList;

/** One keto plan: its name, its days (one entry per day) and its category. */
public class DietPlan {

    private final String name;
    private final ArrayList<String> days;
    private final String category;

    public DietPlan(String name, ArrayList<String> days, String category) {
        this.name = name;
        this.days = days;
        this.category = category;
    }

    public String getName() { return name; }

    public ArrayList<String> getDays() { return days; }

    public String getCategory() { return category; }
}
