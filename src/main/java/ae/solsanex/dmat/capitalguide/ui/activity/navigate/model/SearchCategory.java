/*
 * Holds one search tab's title, drawable resource id and category type; the type picks how its
 * page and search behave. Instances are Serializable, so a category can travel in a Bundle or
 * Intent.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.model;

import java.io.Serializable;

public class SearchCategory implements Serializable {
    private int imageRes;
    private String title;
    private CategoryType type;


    /**
     * Constructor
     *
     * @param title    - Title of search Type
     * @param imageRes - Image drawable
     * @param type     - Type of item
     */
    public SearchCategory(String title, int imageRes, CategoryType type) {
        this.title = title;
        this.imageRes = imageRes;
        this.type = type;
    }

    public CategoryType getType() {
        return type;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Facility and product are handled apart from the other types: their pages get dedicated
     * fragments, and they take no free-text search.
     */
    public enum CategoryType {
        CategoryTypeFriend,
        CategoryTypeChild,
        CategoryTypeCar,
        CategoryTypeVenue,
        CategorytypeFacility,
        CategoryTypeProduct,
        CategoryTypeSpaces
    }

}
