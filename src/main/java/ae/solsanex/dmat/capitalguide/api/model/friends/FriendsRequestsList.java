/*
 * Names a list of friend request objects so its element type survives erasure.
 */
package ae.solsanex.dmat.capitalguide.api.model.friends;

import java.util.ArrayList;

public class FriendsRequestsList extends ArrayList<FriendRequestObject>
{
}
