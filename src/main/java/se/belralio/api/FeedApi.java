/*
 * Retrofit interface whose single call fetches the feed as an ArticleList.
 */
package se.belralio.api;

import retrofit2.http.GET;

import rx.Observable;

import se.belralio.api.article.ArticleList;

public interface FeedApi {
    @GET("feed/json")
    Observable<ArticleList> getFeed();
}
