package se.valreria.v2.model;

/**
 * One post of the blog feed, as ArticleListDeserializer reads it and BlogAdapter shows it.
 */
public class BlogItem {

    public final String teaser;
    public final String title;
    public final String info;
    public final String date;
    public final String imageUrl;
    public final String url;

    public BlogItem(String teaser, String title, String info, String date, String imageUrl, String url) {
        this.teaser = teaser;
        this.title = title;
        this.info = info;
        this.date = date;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
