/*
 * Holds one integer count; it stays zero unless the payload sets it.
 */
package ae.solsanex.dmat.capitalguide.api.model.friends;

public class FriendCountResponse
{

    int count;

    public int getCount()
    {
        return count;
    }
}
