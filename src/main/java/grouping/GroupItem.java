/*
 * Immutable holder for a group and its apps, with every field fixed by the constructor. The apps
 * list is kept by reference, not copied.
 */
package grouping;

import java.util.ArrayList;

/** One group of apps. */
public class GroupItem {

    private final String id;
    private final String name;
    private final String shortDescription;
    private final String imageUrl;
    private final ArrayList<GroupApp> apps;

    /**
     * Stores the arguments as given with no checks, so a null apps list passes straight through to
     * getApps.
     */
    public GroupItem(String id, String name, String shortDescription, String imageUrl, ArrayList<GroupApp> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getShortDescription() { return shortDescription; }

    public String getImageUrl() { return imageUrl; }

    /** The group's apps; may be null when the group had no "apps". */
    public ArrayList<GroupApp> getApps() { return apps; }
}
