/*
 * Sync reply whose updated list holds floors, next to deleted ids and timestamp.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.sync;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Floor;

public class FloorSyncModelResponse extends BaseResponseSync<Floor> {
}
