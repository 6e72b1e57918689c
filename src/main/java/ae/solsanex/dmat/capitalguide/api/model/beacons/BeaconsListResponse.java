/*
 * Fixes the sync reply's item type to beacons for deserialization.
 */
package ae.solsanex.dmat.capitalguide.api.model.beacons;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

public class BeaconsListResponse extends BaseResponseSync<BeaconResponse>
{
}
