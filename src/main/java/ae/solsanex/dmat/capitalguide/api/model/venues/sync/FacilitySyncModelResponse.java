/*
 * Sync reply whose updated list holds facility objects, next to deleted ids and timestamp.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;
import ae.solsanex.dmat.capitalguide.api.model.venues.facility.FacilityObject;

public class FacilitySyncModelResponse extends BaseResponseSync<FacilityObject> {
}
