/*
 * Shows a friend as an indoor map end point and keeps it in step with the stored friend record and
 * with live indoor location events. onResume reloads the friend from the database, and
 * getSubscribeLocationChange passes indoor location events from the event bus to changeIndoor.
 * Both paths update pointRouteObject and then call updatePointerOnMap. That method moves the end
 * point built by buildEndPoint, if one exists, and notifies the position listeners.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.events.location.GpsFriendLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationFriendChangedEvent;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendMapper;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendViewObject;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.EndPointObjectBuilder;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class FriendIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<FriendViewObject> {
    /**
     * Set only by buildEndPoint. While it is null, position updates still reach the listeners but
     * no pin is moved.
     */
    EndPointObject endPointObject;
    public FriendIndoorPointerRouteWrapper(Context context, PointRouteObject<FriendViewObject> pointRouteObject) {
        super(context, pointRouteObject);
    }

    /**
     * Returns "(code) value" when both parts are non-empty, for example code "1" and value
     * "5550100" give "(1) 5550100". Otherwise it falls back to the email, which may itself be
     * null.
     */
    private static String getPhoneNumber(FriendViewObject friend) {
        String phone;
        if (friend.phoneCode != null && friend.phoneValue != null &&
                !TextUtils.isEmpty(friend.phoneCode) && !TextUtils.isEmpty(friend.phoneValue)) {
            phone = "(" + friend.phoneCode + ") " + friend.phoneValue;
        } else {
            phone = friend.email;
        }
        return phone;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no stored friend matches the id, the current instance and position are kept
        // unchanged.
        Friend friend = FriendDBSession.getFriendById(context, String.valueOf(pointRouteObject.id));
        if(friend!=null){
            FriendViewObject friendViewObject = FriendMapper.fromFriendObjectToFriendViewObject(friend);
            pointRouteObject.instance = friendViewObject;
            pointRouteObject.indoorPoint = friendViewObject.indoorPosition;
            updatePointerOnMap();
        }
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.firstName + " " + pointRouteObject.instance.lastName;
    }

    @Override
    public EndPointObject buildEndPoint() {
        // The title matches getTitle. The pin image is loaded from the pin_friend resource, and
        // the route object is attached as the tag.
        endPointObject = new EndPointObjectBuilder()
                .title(pointRouteObject.instance.firstName + " " + pointRouteObject.instance.lastName)
                .description(getPhoneNumber(pointRouteObject.instance))
                .photoUrl(pointRouteObject.instance.photoUrl)
                .defaultImage(R.drawable.default_user_image)
                .pinDrawable(new BitmapDrawable(context.getResources(), PinImageLoader.getBitmap(context, R.drawable.pin_friend)))
                .mapPointPin(R.drawable.pin_friend)
                .mapPoint(pointRouteObject.indoorPoint)
                .tag(pointRouteObject)
                .build();
        return endPointObject;
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {
        SubscriptionList subscriptionList = new SubscriptionList();
        subscriptionList.add(RxBusLocationEvents.getInstance()
                .toObservable()
                .filter(item -> item instanceof GpsFriendLocationEventItem || item instanceof IndoorLocationFriendChangedEvent)
                .subscribe(item -> {
                    if (!(item instanceof GpsFriendLocationEventItem)) {
                        changeIndoor((IndoorLocationFriendChangedEvent) item);
                    }
                }, Throwable::printStackTrace));
        return subscriptionList;
    }

    public void changeIndoor(IndoorLocationFriendChangedEvent event) {
        // Events for other friends are ignored. A venue id of -1 clears the indoor position and
        // falls back to the friend's GPS position; any other venue places the friend at the
        // event's pixel offsets and z on that venue.
        if (pointRouteObject.id == event.getPk()) {
            MapPoint old = pointRouteObject.indoorPoint;
            if (event.getVenueID() == -1) {
                pointRouteObject.indoorPoint = null;
                pointRouteObject.instance.indoorPosition = null;
                pointRouteObject.gps = pointRouteObject.instance.gpsPosition;
            } else {
                pointRouteObject.indoorPoint = new MapPoint(event.getXPxOffset(), event.getYPxOffset(), event.getZ(), event.getVenueID());
                pointRouteObject.instance.indoorPosition = pointRouteObject.indoorPoint;
            }
            updatePointerOnMap();
        }
    }

    /**
     * Listeners get the end point object, which is null if buildEndPoint has not been called yet.
     */
    private void updatePointerOnMap() {
        if(endPointObject!=null){
            endPointObject.setMapPoint(pointRouteObject.indoorPoint);
        }
        if (positionChangeListeners != null) {
            for (PositionChangeListener positionChangeListener : positionChangeListeners) {
                positionChangeListener.onPositionChanged(endPointObject);
            }
        }
    }
}
