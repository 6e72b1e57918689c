/*
 * Indoor location event subtype that adds no state to the base class, plus a factory for a
 * placeholder position.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorLocationChildChangedEvent extends IndoorLocationEndPointChangedEvent  {

    public IndoorLocationChildChangedEvent(int pk, long xPxOffset, long yPxOffset, long z, long venueID){
        super(pk,xPxOffset,yPxOffset,z,venueID);
    }

    /**
     * Keeps the given id and sets both offsets and the venue id to -1 and z to -9999.
     */
    public static IndoorLocationChildChangedEvent createUndefinedLocationEvent(int childId)
    {
        return new IndoorLocationChildChangedEvent(childId, -1, -1, -9999, -1);
    }
}
