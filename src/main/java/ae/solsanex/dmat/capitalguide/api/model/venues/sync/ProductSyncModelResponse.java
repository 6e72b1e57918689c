/*
 * Sync reply whose updated list holds product models, next to deleted ids and timestamp.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;
import ae.solsanex.dmat.capitalguide.api.model.venues.products.ProductModel;

public class ProductSyncModelResponse extends BaseResponseSync<ProductModel>
{
}
