/*
 * Event pairing a venue id with a floor id, both strings set once by the constructor and read
 * through getters.
 */
package ae.solsanex.dmat.capitalguide.events.debug;

public class BeaconSignalEvent
{
    String venueId;
    String floorId;

    public BeaconSignalEvent(String venueId, String floorId)
    {
        this.venueId = venueId;
        this.floorId = floorId;
    }

    public String getFloorId()
    {
        return floorId;
    }

    public String getVenueId()
    {
        return venueId;
    }
}
