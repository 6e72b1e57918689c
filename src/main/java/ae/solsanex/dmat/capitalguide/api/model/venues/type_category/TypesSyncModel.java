/*
 * Sync block whose updated list holds type models; the types-categories reply nests it.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.type_category;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

public class TypesSyncModel extends BaseResponseSync<TypeModel>
{
}
