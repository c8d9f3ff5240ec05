/*
 * Converts a Gson JSON response into a FavoriteList by reading the favoritelist array under the
 * data object and turning each element into a FullProgram through ProgramDeserializer's shared
 * parser.
 */
package se.renreno;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import se.belralio.api.json2.ProgramDeserializer;
import se.valreria.model.FullProgram;

public final class FavoritesDeserializer implements JsonDeserializer<FavoriteList> {
  @Override public FavoriteList deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    return parseFavorites(json, typeOfT, context);
  }

  public FavoriteList parseFavorites(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    FavoriteList list = new FavoriteList();
    try {
      JsonObject container = json.getAsJsonObject().getAsJsonObject("data");

      JsonArray favorites = new JsonArray();
      // Without a favoritelist key the empty array leaves the list empty; a missing data object
      // throws and is caught below.
      if(container.has("favoritelist")) {
        favorites = container.getAsJsonArray("favoritelist");
      }

      for(int i = 0; i < favorites.size() ; i++) {
        FullProgram program = ProgramDeserializer.parser.parseFullProgram(favorites.get(i).getAsJsonObject());
        list.getPrograms().add(program);
      }
    } catch(Exception e) {
      return list;
    }

    return list;
  }
}
