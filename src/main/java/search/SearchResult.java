/*
 * Holds one result's heading, link, image address and text as plain strings, fixed when the result
 * is built.
 */
package search;

/** One web search result shown with the videos: heading, link, image and text. */
public class SearchResult {

    private final String heading;
    private final String url;
    private final String img;
    private final String sentences;

    /**
     * Values are stored as passed and nothing is checked, so any of them may be null.
     */
    public SearchResult(String heading, String url, String img, String sentences) {
        this.heading = heading;
        this.url = url;
        this.img = img;
        this.sentences = sentences;
    }

    public String getHeading() { return heading; }

    public String getUrl() { return url; }

    public String getImg() { return img; }

    public String getSentences() { return sentences; }
}
