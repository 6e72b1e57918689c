package ae.solsanex.dmat.capitalguide.api.model.friends;

/**
 * One friendship of the profile sync: the id of the connection and the friend on the other side.
 */
public class FriendResponse
{
    private int id;

    private FriendObject friend;

    public int getId() {
        return id;
    }

    public FriendObject getFriend() {
        return friend;
    }
}
