/*
 * Builds a ConfigData from a JSON response whose data object may hold categories and suppliers
 * arrays. Each category becomes a ChannelCategory from its id and name, and each supplier becomes
 * a Supplier with its id, its name and the packages read by parsePackages. Categories are parsed
 * before suppliers, so an error in the suppliers loop still returns all categories, while an error
 * among categories leaves suppliers empty.
 */
package se.torranor;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import se.valreria.app.config.ChannelCategory;
import se.valreria.app.config.Supplier;

public final class ConfigDeserializer implements JsonDeserializer<ConfigData> {
  @Override public ConfigData deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    return parseConfig(json, typeOfT, context);
  }

  public ConfigData parseConfig(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    ConfigData data = new ConfigData();
    try {
      JsonObject container = json.getAsJsonObject().getAsJsonObject("data");

      JsonArray categories = new JsonArray();
      if (container.has("categories")) {
        categories = container.getAsJsonArray("categories");
      }

      for (int i = 0; i < categories.size(); i++) {
        JsonObject category = categories.get(i).getAsJsonObject();
        // A missing id or name makes get return null and the call throw, ending parsing for the
        // rest of the response.
        ChannelCategory newCategory =
            new ChannelCategory(category.get("id").getAsInt(), category.get("name").getAsString());
        data.getCategories().add(newCategory);
      }

      JsonArray suppliers = new JsonArray();
      if (container.has("suppliers")) {
        suppliers = container.getAsJsonArray("suppliers");
      }

      for (int i = 0; i < suppliers.size(); i++) {
        JsonObject supplier = suppliers.get(i).getAsJsonObject();
        Supplier newSupplier = new Supplier(supplier.get("id").getAsInt(),
            supplier.get("name").getAsString(), parsePackages(supplier.getAsJsonArray("packages")));
        data.getSuppliers().add(newSupplier);
      }
    } catch (Exception e) {
      return data;
    }

    return data;
  }

  /**
   * Each package needs an id and a name; one malformed entry throws, and the exception reaches the
   * catch in parseConfig, dropping that supplier and all later ones.
   */
  private final ArrayList<se.valreria.app.config.Package> parsePackages(JsonArray packages) {
    ArrayList<se.valreria.app.config.Package> result = new ArrayList();
    if (packages != null) {
      for (int i = 0; i < packages.size(); i++) {
        result.add(new se.valreria.app.config.Package(packages.get(i).getAsJsonObject().get("id").getAsInt(),
            packages.get(i).getAsJsonObject().get("name").getAsString()));
      }
    }
    return result;
  }
}
