/*
 * Debug event capturing a positioning snapshot: the venue and floor chosen from beacon data, a
 * floor from the atlas source, and the indoor provider. The constructor stores each value and
 * getters return them unchanged.
 */
package ae.solsanex.dmat.capitalguide.events.debug;

import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;
import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;

public class PositionStateChangeEvent
{
    FloorObject beaconsDetectedFloorObject;
    Venue beaconsSelectedVenue;
    FloorObject atlasDetectedFloor;
    IndoorManager.ProviderIndoor provider;

    /**
     * The argument order differs from the field order: venue first, then beacon floor, atlas floor
     * and provider; swapping the two FloorObject arguments still compiles.
     */
    public PositionStateChangeEvent(Venue beaconsSelectedVenue, FloorObject beaconsDetectedFloorObject, FloorObject atlasDetectedFloor, IndoorManager.ProviderIndoor provider)
    {
        this.beaconsDetectedFloorObject = beaconsDetectedFloorObject;
        this.beaconsSelectedVenue = beaconsSelectedVenue;
        this.atlasDetectedFloor = atlasDetectedFloor;
        this.provider = provider;
    }

    public FloorObject getAtlasDetectedFloor()
    {
        return atlasDetectedFloor;
    }

    public FloorObject getBeaconsDetectedFloorObject()
    {
        return beaconsDetectedFloorObject;
    }

    public IndoorManager.ProviderIndoor getProvider()
    {
        return provider;
    }

    public Venue getBeaconsSelectedVenue()
    {
        return beaconsSelectedVenue;
    }
}
