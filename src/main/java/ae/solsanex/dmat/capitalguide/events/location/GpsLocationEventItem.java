/*
 * Wraps one android Location fix so it can travel as an event; it is set once and only read back.
 */
package ae.solsanex.dmat.capitalguide.events.location;

import android.location.Location;

/**
 * A GPS fix of this device.
 */
public class GpsLocationEventItem {
    /**
     * The fix passed to the constructor.
     */
    private Location location;

    public GpsLocationEventItem(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
