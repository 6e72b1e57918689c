package ae.solsanex.dmat.capitalguide.api.model.friends;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;

/**
 * Reply to a new friend request; only the status and error code are read.
 */
public class AddFriendResponse extends BaseResponse
{
}
