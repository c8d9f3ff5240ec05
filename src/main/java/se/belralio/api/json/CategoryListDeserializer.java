/*
 * Gson deserializer that reads the categories array under the top-level data object into a
 * CategoryList. deserialize delegates to deserializeCategories, which keeps only entries whose id
 * is at least 100. Each kept entry becomes a Category built from its id and name.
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

import se.valreria.app.category.Category;

public final class CategoryListDeserializer implements JsonDeserializer {
    public final CategoryList deserializeCategories(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(typeOfT, "typeOfT");
        Intrinsics.checkParameterIsNotNull(context, "context");
        CategoryList returnedList=new CategoryList();
        try
        {
            // Without a data object this yields null and the has call below throws, so the catch
            // returns an empty list.
            JsonObject jsonObject = json.getAsJsonObject().getAsJsonObject("data");

            // Stays empty when data has no categories member, which gives an empty result.
            JsonArray items = new JsonArray();

            if (jsonObject.has("categories")) {
                items = jsonObject.getAsJsonArray("categories");
            }

            int categoryIndex = 0;
            int len = items.size();
            // len becomes the last index; for two entries indexes 0 and 1 are read.
            if (len-- > 0) {
                do {
                    JsonObject category = items.get(categoryIndex).getAsJsonObject();

                    int id = category.get("id").getAsInt();
                    // только категории с id от 100 и выше
                    if (id >= 100) {
                        // The name is read only for kept entries, so an entry with id 99 and no
                        // name is simply skipped, while id 100 without a name ends the loop.
                        returnedList.getCategories().add(new Category(id, category.get("name").getAsString()));
                    }

                    if (categoryIndex == len) break;
                    categoryIndex++;
                } while (true);
            }
        }
        catch (Exception e)
        {
            // malformed data leaves the categories read so far
        }
        return returnedList;
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeCategories(json, type,context);
    }
}
