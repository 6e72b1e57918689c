/*
 * Describes entering or exiting a floor plan inside a venue. Both are identified by strings, and
 * all values are fixed at construction.
 */
package ae.solsanex.dmat.capitalguide.events.location.indooratlas;

/**
 * Region Change Event
 */

public class IndoorAtlasRegionChange {

    /**
     * Direction of the transition; only these two values exist.
     */
    public enum RegionState {
        ENTER, EXIT
    }

    private String floorPlanId;
    private String venueId;
    private RegionState state;

    /**
     * No argument is checked, so any of the three may be null. The state argument sits between the
     * two identifiers.
     */
    public IndoorAtlasRegionChange(String floorPlanId, RegionState state, String venueId) {
        this.floorPlanId = floorPlanId;
        this.state = state;
        this.venueId = venueId;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public RegionState getState() {
        return state;
    }

    public String getVenueId() {
        return venueId;
    }

    @Override
    public String toString() {
        return "IndoorAtlasRegionChange{" +
                "floorPlanId='" + floorPlanId + '\'' +
                ", venueId='" + venueId + '\'' +
                ", state=" + state +
                '}';
    }
}
