package ae.solsanex.dmat.capitalguide.api.model.venues.products;

import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product with the shops that sell it, each shop holding its types and categories. Two products
 * are equal when their ids are.
 */
public class ProductsObject
{
    private String id;

    private String name;

    private List<ShopObject> shopsWithTypes = new ArrayList<>();

    public ProductsObject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<ShopObject> getShopsWithTypes() {
        return shopsWithTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductsObject that = (ProductsObject) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
