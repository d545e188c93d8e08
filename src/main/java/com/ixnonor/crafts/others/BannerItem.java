/*
 * Serves both category cards and video cards with one flat class, so each instance fills one set
 * of fields and leaves the other null. Equality and hashing both go through identity(), which
 * keeps them consistent for sets, maps and list lookups. Tags arrive as a JSONArray but are held
 * as plain strings.
 */
package com.ixnonor.crafts.others;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One card of the home list (a category: name, category, images, colours, deep link) or of a video
 * list (a video: id, title, channel, thumbnails, tags, view count). Plain fields, so Gson and
 * Serializable both store it.
 *
 * Two items are equal when they name the same category (name, ignoring case); items without a
 * name (videos) are equal when their ids are.
 */
public class BannerItem implements Serializable {

    /**
     * A fixed serial version lets stored items be read back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String category;
    private String imageUrl;
    private String thumbUrl;
    private String startColor;
    private String endColor;
    private String deeplink;

    /**
     * Video fields start here; a category item leaves them null.
     */
    private String id;
    private String title;
    private String channelName;
    private String thumbnail;
    private String highThumbnail;
    private String viewCount;
    private ArrayList<String> tags;

    public BannerItem() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }

    public String getStartColor() { return startColor; }
    public void setStartColor(String startColor) { this.startColor = startColor; }

    public String getEndColor() { return endColor; }
    public void setEndColor(String endColor) { this.endColor = endColor; }

    public String getDeeplink() { return deeplink; }
    public void setDeeplink(String deeplink) { this.deeplink = deeplink; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getHighThumbnail() { return highThumbnail; }
    public void setHighThumbnail(String highThumbnail) { this.highThumbnail = highThumbnail; }

    public String getViewCount() { return viewCount; }
    public void setViewCount(String viewCount) { this.viewCount = viewCount; }

    /** The video's tags; never null. */
    public ArrayList<String> getTags() {
        // A fresh empty list is returned when no tags were set, so adding to that list does not
        // change the item.
        return tags != null ? tags : new ArrayList<String>();
    }

    /** Keeps the strings of a JSON array of tags (kept as strings so the item stays serializable). */
    public void setTags(JSONArray tagsArray) {
        ArrayList<String> list = new ArrayList<>();
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.length(); i++) {
                // A null from optString is dropped, so the stored list never holds null.
                String tag = tagsArray.optString(i, null);
                if (tag != null) {
                    list.add(tag);
                }
            }
        }
        // A null array still replaces any old tags with an empty list.
        this.tags = list;
    }

    /**
     * Name wins over id: a category named "Cats" gives "n:CATS", and a video with id "abc" gives
     * "i:abc". The prefixes keep a name and an id with the same text apart. Locale.ROOT keeps the
     * upper-casing the same whatever the device language. Returns null when both fields are
     * missing.
     */
    private String identity() {
        if (name != null) {
            return "n:" + name.toUpperCase(Locale.ROOT);
        }
        return id != null ? "i:" + id : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BannerItem)) {
            return false;
        }
        String mine = identity();
        // An item with neither name nor id equals only itself, because a null identity never
        // matches.
        return mine != null && mine.equals(((BannerItem) o).identity());
    }

    @Override
    public int hashCode() {
        String mine = identity();
        // All items without identity hash to 0; this stays consistent because such items are never
        // equal to each other.
        return mine == null ? 0 : mine.hashCode();
    }

    @Override
    public String toString() {
        // Shows the name, else the id, else the text "null".
        return "BannerItem{" + (name != null ? name : id) + "}";
    }
}
