/*
 * Converts a Friend record into a FriendViewObject, parsing the id and coordinates from strings.
 * GPS needs a latitude other than null or -200.0. The indoor position needs an in-mall time within
 * five minutes of now and a mall value other than null or -1. phoneCode, phoneValue, email and
 * locationAccess are never set, so they stay null or 0.
 */
package ae.solsanex.dmat.capitalguide.ui.models.friend;

import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.util.Constants;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class FriendMapper {

    public static FriendViewObject fromFriendObjectToFriendViewObject(Friend friend) {
        FriendViewObject viewObject = new FriendViewObject();
        viewObject.id = Integer.parseInt(friend.getFriend_id());
        viewObject.firstName = friend.getFirst_name();
        viewObject.lastName = friend.getLast_name();
        if (friend.getGps_latitude() != null && Double.parseDouble(friend.getGps_latitude()) != -200.0) {
            viewObject.gpsPosition = new LatLng(Double.parseDouble(friend.getGps_latitude()), Double.parseDouble(friend.getGps_longitude()));
        }
        viewObject.inMallTime = friend.getIn_mall_time();
        viewObject.photoUrl = friend.getPhoto_url();
        viewObject.photoUrlLandscape = friend.getPhoto_url_landscape();
        // update 5 mins
        if (TimeUtil.currentTimeInMillSeconds() - friend.getIn_mall_time() <= Constants.FIVE_MINUTES_MILLISECONDS && friend.getIn_mall() != null &&
                Long.parseLong(friend.getIn_mall()) != -1) {
            // A time ten minutes old leaves indoorPosition null even when a mall value is present.
            viewObject.indoorPosition = new MapPoint(Integer.parseInt(friend.getX()), Integer.parseInt(friend.getY()), Integer.parseInt(friend.getZ()),
                    Long.parseLong(friend.getIn_mall()));
        }
        return viewObject;
    }
}
