/*
 * Immutable holder for one app in a group, set entirely through the constructor with no checks, so
 * any field can be null as given.
 */
package grouping;

/** One app of a group: ids, names, its two images and its colour. */
public class GroupApp {

    private final String id;
    private final String name;
    private final String packageName;
    private final String frontImageUrl;
    private final String backImageUrl;
    /**
     * Kept as the given text; nothing here parses it into a colour value.
     */
    private final String color;

    public GroupApp(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getPackageName() { return packageName; }

    public String getFrontImageUrl() { return frontImageUrl; }

    public String getBackImageUrl() { return backImageUrl; }

    public String getColor() { return color; }
}
