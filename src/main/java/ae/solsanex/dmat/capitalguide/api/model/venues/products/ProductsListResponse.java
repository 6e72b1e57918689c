package ae.solsanex.dmat.capitalguide.api.model.venues.products;

import java.util.ArrayList;

/**
 * {@link ArrayList} of {@link  ProductsObject}
 */
public class ProductsListResponse extends ArrayList<ProductsObject> {
}
