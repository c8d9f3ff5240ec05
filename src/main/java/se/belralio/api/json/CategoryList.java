/*
 * Mutable holder of categories, created empty; the deserializer fills it through the reference
 * getCategories returns.
 */
package se.belralio.api.json;

import java.util.ArrayList;

import se.valreria.app.category.Category;

/*
 * Список всех категорий
 */
public final class CategoryList {
    private final ArrayList<Category> categories;
    public CategoryList() {
        super();
        categories = new ArrayList<>();
    }

    public final ArrayList<Category> getCategories() {
        return categories;
    }

}
