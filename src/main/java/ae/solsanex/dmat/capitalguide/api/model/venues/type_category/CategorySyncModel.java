/*
 * Sync block whose updated list holds category models; the types-categories reply nests it.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.type_category;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

public class CategorySyncModel extends BaseResponseSync<CategoryModel>
{
}
