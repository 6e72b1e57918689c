package ae.solsanex.dmat.capitalguide.api.model.venues.typescategories;

import java.util.ArrayList;

/**
 * {@link ArrayList} of all {@link TypeCategoryObject} from the server.
 */
public class TypesCategoriesListResponse extends ArrayList<TypeCategoryObject>
{
}
