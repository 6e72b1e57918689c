package ae.solsanex.dmat.capitalguide.api.model.profile;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Profile sync payload: friends, cars and children, each with its ids to delete and items to add
 * or replace, and the timestamp of this sync.
 */
public class ProfileResponse extends BaseResponse
{
    @SerializedName("friends")
    private BaseProfileObject<FriendResponse> friendObject;

    @SerializedName("cars")
    private BaseProfileObject<CarObject> carObject;

    @SerializedName("children")
    private BaseProfileObject<ChildObject> childrenObject;

    @SerializedName("timestamp")
    private long syncTimeStamp;

    public BaseProfileObject<FriendResponse> getFriendObject() {
        return friendObject;
    }

    public BaseProfileObject<CarObject> getCarObject() {
        return carObject;
    }

    public BaseProfileObject<ChildObject> getChildrenObject() {
        return childrenObject;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }
}
