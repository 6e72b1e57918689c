/*
 * Fixes the sync reply's item type to theme objects for deserialization.
 */
package ae.solsanex.dmat.capitalguide.api.model.theme;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponseSync;

public class ThemeListResponse extends BaseResponseSync<ThemeObject>
{
}
