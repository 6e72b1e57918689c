package ae.solsanex.dmat.capitalguide.api.model.friends;

import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;

import com.google.gson.annotations.SerializedName;

/**
 * A friend request: its id, the user who sent it and the user it was sent to.
 */
public class FriendRequestObject
{
    @SerializedName("id")
    private String id;

    @SerializedName("from_user")
    private UserResponse fromUser;

    @SerializedName("to_user")
    private UserResponse toUserUser;

    public String getId() {
        return id;
    }

    public UserResponse getFromUser() {
        return fromUser;
    }

    public UserResponse getToUserUser() {
        return toUserUser;
    }
}
