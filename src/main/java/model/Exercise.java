/*
 * Holds one exercise's values and reads a list of them from the JSON text passed between screens.
 * The shared parser keeps no state, so one instance serves every caller.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One exercise of a workout, as carried in the "exercises" extra: a JSON array of objects
 * {@code {"name", "duration" (seconds), "met", "image", "description"}}.
 */
public class Exercise {

    /** Reads the "exercises" JSON. */
    public static final Parser parser = new Parser();

    private final String name;
    private final int duration;
    /**
     * Stored as read; it is 0 when the JSON lacks it.
     */
    private final double met;
    private final String image;
    private final String description;

    public Exercise(String name, int duration, double met, String image, String description) {
        this.name = name;
        this.duration = duration;
        this.met = met;
        this.image = image;
        this.description = description;
    }

    public String getName() { return name; }

    /** Length of the exercise in seconds. */
    public int getDuration() { return duration; }

    /** The exercise's MET value (energy use relative to rest). */
    public double getMet() { return met; }

    public String getImage() { return image; }

    public String getDescription() { return description; }

    public static class Parser {

        /**
         * The exercises of a JSON array, in order. Never throws: null or malformed JSON gives an
         * empty list, entries that are not objects are skipped, and a missing field is "" or 0.
         */
        public ArrayList<Exercise> parse(String json) {
            // Example: [{"name":"Squat","duration":30}, 5] gives one Exercise (Squat, 30, 0.0, "",
            // ""). The number is not an object and is skipped.
            ArrayList<Exercise> list = new ArrayList<>();
            if (json == null) {
                return list;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for any entry that is not an object, such as a
                    // number, a string or null.
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    list.add(new Exercise(
                            o.optString("name", ""),
                            o.optInt("duration", 0),
                            o.optDouble("met", 0),
                            o.optString("image", ""),
                            o.optString("description", "")));
                }
            } catch (Exception e) {
                // Any failure, such as text that is not a JSON array, discards the entries already
                // read and returns a fresh empty list.
                e.printStackTrace();
                return new ArrayList<>();
            }
            return list;
        }
    }
}
