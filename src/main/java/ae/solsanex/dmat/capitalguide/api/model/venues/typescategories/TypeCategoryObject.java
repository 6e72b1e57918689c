package ae.solsanex.dmat.capitalguide.api.model.venues.typescategories;

import java.util.ArrayList;
import java.util.List;

/**
 * A type or category with its name, access status ("deny" when not allowed) and, for a type, its
 * categories. Two objects are equal when their ids are.
 */
public class TypeCategoryObject
{
    private String id;

    private String name;

    private String status;

    private List<TypeCategoryObject> categoryList = new ArrayList<>();

    public TypeCategoryObject(String id) {
        this.id = id;
    }

    public TypeCategoryObject(long id) {
        this(String.valueOf(id));
    }

    public TypeCategoryObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public List<TypeCategoryObject> getCategoryList() {
        return categoryList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeCategoryObject that = (TypeCategoryObject) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
