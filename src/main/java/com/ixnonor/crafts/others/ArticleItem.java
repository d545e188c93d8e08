/*
 * A mutable holder for one article whose fields start null and are filled through setters. The
 * lists are stored by reference, so later changes to a list passed in show through the item.
 */
package com.ixnonor.crafts.others;

import java.util.ArrayList;

/** One article of the article reader: its texts, images and (once made) its short link. */
public class ArticleItem {

    private String id;
    private String title;
    private String author;
    private String image;
    /** The article's hashtags, as the JSON text of the "hastags" array. */
    private String tags;
    private ArrayList<String> paragraphs;
    /** The images of the paragraphs (paragraph i goes with image i). */
    private ArrayList<String> images;
    /**
     * Stays null until setShortLink is called, so readers must handle a missing link.
     */
    private String shortLink;

    /**
     * Leaves every field null; callers must set each value they later read.
     */
    public ArticleItem() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }

    public ArrayList<String> getParagraphs() { return paragraphs; }
    public void setParagraphs(ArrayList<String> paragraphs) { this.paragraphs = paragraphs; }

    public ArrayList<String> getImages() { return images; }
    public void setImages(ArrayList<String> images) { this.images = images; }

    public String getShortLink() { return shortLink; }
    public void setShortLink(String shortLink) { this.shortLink = shortLink; }
}
