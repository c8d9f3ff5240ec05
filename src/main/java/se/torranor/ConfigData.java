/*
 * Holds the category and supplier lists filled by ConfigDeserializer; each list is created once
 * and mutated in place through its getter.
 */
package se.torranor;

import java.util.ArrayList;

import se.valreria.app.config.ChannelCategory;
import se.valreria.app.config.Supplier;

public final class ConfigData {
  private final ArrayList<ChannelCategory> categories = new ArrayList();
  private final ArrayList<Supplier> suppliers = new ArrayList();

  public ArrayList<ChannelCategory> getCategories() {
    return categories;
  }

  public ArrayList<Supplier> getSuppliers() {
    return suppliers;
  }
}
