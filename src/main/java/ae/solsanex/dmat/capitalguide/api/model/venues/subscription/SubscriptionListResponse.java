/*
 * Fixes the sync reply's item type to subscription objects for deserialization.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.subscription;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

public class SubscriptionListResponse extends BaseResponseSync<SubscriptionObject>
{
}
