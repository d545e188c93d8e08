/*
 * An immutable value holder whose fields are all fixed in the constructor. The goals list is kept
 * as passed, so its contents can still change through the caller's reference.
 */
package diet;

import java.util.ArrayList;

/** One lesson plan row of the diet list, with the JSON object it was read from. */
public class DietItem {

    private final String name;
    /**
     * Used as the course id that DietAdapter stores as "currentCourseId" when this row is opened
     * from the course list.
     */
    private final String packageName;
    private final String imageUrl;
    private final String timeInfo;
    private final String badgeName;
    private final String calories;
    private final String schedule;
    private final ArrayList<String> goals;
    private final String json;

    public DietItem(String name, String packageName, String imageUrl, String timeInfo, String badgeName,
                    String calories, String schedule, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.timeInfo = timeInfo;
        this.badgeName = badgeName;
        this.calories = calories;
        this.schedule = schedule;
        this.goals = goals;
        this.json = json;
    }

    public String getName() { return name; }

    public String getPackageName() { return packageName; }

    public String getImageUrl() { return imageUrl; }

    public String getTimeInfo() { return timeInfo; }

    public String getBadgeName() { return badgeName; }

    public String getCalories() { return calories; }

    public String getSchedule() { return schedule; }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getGoals() { return goals; }

    /** The plan's JSON object, as text. */
    public String getJson() { return json; }
}
