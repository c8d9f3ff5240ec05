/*
 * Mutable holder of feed articles; the list starts empty and callers fill it through the reference
 * getArticles returns.
 */
package se.belralio.api.article;

import java.util.ArrayList;

import se.valreria.v2.model.BlogItem;

/**
 * Список статей ленты
 *
 */
public final class ArticleList {
    private final ArrayList<BlogItem> articles;

    public ArticleList() {
        super();
        articles=new ArrayList<>();
    }

    public final ArrayList<BlogItem> getArticles() {
        return articles;
    }
}
