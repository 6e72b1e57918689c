/*
 * Holds a perimeter as a public list of wall models, with no accessors.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

import java.util.List;

public class Perimeter
{
    /**
     * List of walls.
     */
    public List<WallModel> wallModels;
}
