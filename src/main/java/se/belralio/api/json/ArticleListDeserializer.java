/*
 * Gson deserializer that turns a JSON array of article objects into an ArticleList. deserialize
 * delegates to deserializeArticles, which walks the array in order and builds one BlogItem per
 * element from five string fields of that element. Each BlogItem is appended to the list returned
 * by getArticles.
 */
package se.belralio.api.json;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import se.belralio.api.article.ArticleList;
import se.valreria.v2.model.BlogItem;

public final class ArticleListDeserializer implements JsonDeserializer {
    public final ArticleList deserializeArticles(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Null arguments fail here, outside the try block, so they are not swallowed like parse
        // errors.
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(typeOfT, "typeOfT");
        Intrinsics.checkParameterIsNotNull(context, "context");
        ArticleList list = new ArticleList();
        try {
            JsonArray items = json.getAsJsonArray();
            ArrayList<BlogItem> articleList = list.getArticles();
            int index = 0;
            int len = items.size();
            // The post-decrement turns len into the last index: for three items len becomes 2 and
            // indexes 0, 1 and 2 are read, while an empty array skips the loop.
            if (len-- > 0) {
                do {
                    JsonObject article = items.get(index).getAsJsonObject();
                    // A missing field or a non-object element throws here, which ends the loop
                    // through the catch below.
                    articleList.add(new BlogItem(article.get("subtitle").getAsString(),
                            article.get("post_title").getAsString(), "kommentarer", article.get("post_date").getAsString(),
                            article.get("coverimage").getAsString(), article.get("mobile_link").getAsString()));
                    if (index == len) break;
                    index++;
                } while (true);
            }
        } catch (Exception e) {
            // a malformed feed leaves the articles read so far
        }
        return list;
    }
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeArticles(json,type,context);
    }
}
