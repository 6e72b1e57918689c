/*
 * Abstract immutable base for indoor position events tied to an identified entity, holding an int
 * id plus x and y pixel offsets, z and venue id as longs.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public abstract class IndoorLocationEndPointChangedEvent{


    private long xPxOffset;
    private long yPxOffset;
    private long z;
    /**
     * The id here is an int, while GpsEndpointLocationEventItem uses a long id.
     */
    private int pk;
    private long venueID;

    public IndoorLocationEndPointChangedEvent(int pk, long xPxOffset, long yPxOffset, long z, long venueID){
        this.xPxOffset = xPxOffset;
        this.yPxOffset = yPxOffset;
        this.z = z;
        this.pk = pk;
        this.venueID = venueID;
    }

    public long getZ() {
        return z;
    }


    public long getXPxOffset() {
        return xPxOffset;
    }


    public long getYPxOffset() {
        return yPxOffset;
    }

    public int getPk()
    {
        return pk;
    }

    public long getVenueID() {
        return venueID;
    }
}
