/*
 * Indoor location subtype with no extra state, plus a factory for a placeholder position.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorLocationFriendChangedEvent extends IndoorLocationEndPointChangedEvent{

    public IndoorLocationFriendChangedEvent(int pk, long xPxOffset, long yPxOffset, long z, long venueID){
        super(pk,xPxOffset,yPxOffset,z,venueID);
    }

    /**
     * Uses the same placeholder values as the child variant: offsets and venue id -1, z -9999,
     * with the given id kept.
     */
    public static IndoorLocationFriendChangedEvent createUndefinedLocationEvent(int friendId)
    {
        return new IndoorLocationFriendChangedEvent(friendId, -1, -1, -9999, -1);
    }
}
