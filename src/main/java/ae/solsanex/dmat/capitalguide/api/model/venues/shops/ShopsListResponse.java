/*
 * Names a list of shop objects so its element type survives erasure.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.shops;

import java.util.ArrayList;

public class ShopsListResponse extends ArrayList<ShopObject> {
}
