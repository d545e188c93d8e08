/*
 * An immutable value object that holds one article's display fields.
 */
package articles;

/** One row of the Articles tab. */
public class Article {

    private final String author;
    private final String title;
    /**
     * ArticleAdapter turns this into the string "id" extra that opens the reader on the article.
     */
    private final int id;
    private final String img;
    private final String desc;

    public Article(String author, String title, int id, String img, String desc) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.img = img;
        this.desc = desc;
    }

    public String getAuthor() { return author; }

    public String getTitle() { return title; }

    public int getId() { return id; }

    /** The article's main image URL. */
    public String getImg() { return img; }

    /** The first paragraph of the article. */
    public String getDesc() { return desc; }
}
