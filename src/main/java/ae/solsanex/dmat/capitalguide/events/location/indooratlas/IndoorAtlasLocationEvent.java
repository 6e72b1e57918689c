/*
 * Carries one position fix as integer x/y coordinates, together with the floor plan ID and numeric
 * venue ID it belongs to. There are no setters, so every value is fixed once the event is built.
 */
package ae.solsanex.dmat.capitalguide.events.location.indooratlas;

public class IndoorAtlasLocationEvent {
    private int xCoordinate;
    private int yCoordinate;
    private long venueID;
    private String floorPlanId;

    /**
     * The floor plan string is the third argument and the venue ID the fourth. Their types differ,
     * so swapping them does not compile.
     */
    public IndoorAtlasLocationEvent(int xCoordinate, int yCoordinate, String floorPlanId, long venueID) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.venueID = venueID;
        this.floorPlanId = floorPlanId;
    }

    public int getXCoordinate() {
        return xCoordinate;
    }

    public int getYCoordinate() {
        return yCoordinate;
    }



    public long getVenueID() {
        return venueID;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IndoorAtlasLocationEvent{");
        sb.append("xCoordinate=").append(xCoordinate);
        sb.append(", yCoordinate=").append(yCoordinate);
        // The label reads floorPlan rather than the field name, and a null ID prints as null.
        sb.append(", floorPlan=").append(floorPlanId);
        sb.append(", venueID=").append(venueID);
        sb.append('}');
        return sb.toString();
    }
}
