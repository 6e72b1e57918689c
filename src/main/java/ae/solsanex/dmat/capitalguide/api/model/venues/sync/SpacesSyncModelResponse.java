/*
 * Sync reply whose updated list holds spaces, next to deleted ids and timestamp.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.spaces.Spaces;

public class SpacesSyncModelResponse extends BaseResponseSync<Spaces> {
}
