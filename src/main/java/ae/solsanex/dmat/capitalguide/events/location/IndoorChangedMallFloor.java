/*
 * Event pairing a FloorObject with a Venue; the constructor takes the floor first and the venue
 * second, and getters return both as stored.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import ae.solsanex.dmat.capitalguide.objects.FloorObject;
import ae.solsanex.dmat.capitalguide.objects.Venue;

public class IndoorChangedMallFloor {
    FloorObject floorObject;
    Venue venueObject;

    public IndoorChangedMallFloor(FloorObject floorObject, Venue venueObject){
        this.floorObject = floorObject;
        this.venueObject = venueObject;
    }

    public FloorObject getFloorObject() {
        return floorObject;
    }

    public Venue getVenueObject() {
        return venueObject;
    }
}
