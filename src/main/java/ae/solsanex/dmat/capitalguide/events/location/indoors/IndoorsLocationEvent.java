/*
 * Carries one indoor position as integer x/y coordinates, a numeric floor and a numeric venue ID.
 * Only the floor can change after construction.
 */
package ae.solsanex.dmat.capitalguide.events.location.indoors;

/**
 * Indoor location event
 */

public class IndoorsLocationEvent {
    private int xCoordinate;
    private int yCoordinate;
    private int floor;
    private long venueId;

    /**
     * Arguments follow field order: x, y, floor, then venue. The coordinates and floor share the
     * type int, so mixing them up still compiles.
     */
    public IndoorsLocationEvent(int xCoordinate, int yCoordinate, int floor, long venueId) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.floor = floor;
        this.venueId = venueId;
    }

    public int getXCoordinate() {
        return xCoordinate;
    }

    public int getYCoordinate() {
        return yCoordinate;
    }

    public int getFloor() {
        return floor;
    }

    /**
     * The sole mutator lets the floor be corrected while the position and venue stay fixed.
     */
    public void setFloor(int floor) {
        this.floor = floor;
    }

    public long getVenueId() {
        return venueId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IndoorsLocationEvent{");
        sb.append("xCoordinate=").append(xCoordinate);
        sb.append(", yCoordinate=").append(yCoordinate);
        sb.append(", floor=").append(floor);
        // The label reads venue rather than venueId.
        sb.append(", venue=").append(venueId);
        sb.append('}');
        return sb.toString();
    }
}
