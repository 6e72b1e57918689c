/*
 * Indoor location subtype with no extra state; it passes the int id, pixel offsets, z and venue id
 * straight to the base.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorLocationCarChangedEvent extends IndoorLocationEndPointChangedEvent{

    public IndoorLocationCarChangedEvent(int pk, long xPxOffset, long yPxOffset, long z, long venueID){
        super(pk,xPxOffset,yPxOffset,z,venueID);
    }
}
