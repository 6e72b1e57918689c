/*
 * Immutable indoor position event holding x and y pixel offsets, a z value and a venue id, all
 * longs; unlike the endpoint variants it has no id.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorLocationChangedEvent{
    private long xPxOffset;
    private long yPxOffset;
    private long z;
    private long venueID;

    public IndoorLocationChangedEvent(long xPxOffset, long yPxOffset, long z, long venueID){
        this.xPxOffset = xPxOffset;
        this.yPxOffset = yPxOffset;
        this.z = z;
        this.venueID = venueID;
    }

    public long getZ() {
        return z;
    }

    public long getVenueID() {
        return venueID;
    }

    public long getXPxOffset() {
        return xPxOffset;
    }

    public long getYPxOffset() {
        return yPxOffset;
    }

    /**
     * Lists all four fields; for example, offsets 10 and 20, z 1 and venue 5 give
     * IndoorLocationChangedEvent{xPxOffset=10, yPxOffset=20, z=1, venueID=5}.
     */
    @Override
    public String toString() {
        return "IndoorLocationChangedEvent{" +
                "xPxOffset=" + xPxOffset +
                ", yPxOffset=" + yPxOffset +
                ", z=" + z +
                ", venueID=" + venueID +
                '}';
    }
}
