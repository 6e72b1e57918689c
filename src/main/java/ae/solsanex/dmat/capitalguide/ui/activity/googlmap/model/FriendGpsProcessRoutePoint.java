/*
 * Shows a friend on the map and keeps the marker in step with that friend's outdoor GPS and indoor
 * venue events. configPin builds a pin from the friend's photo URL, or a venue pin while the
 * friend is inside a venue. It notifies callbackMarkerChanged whenever a pin finishes. onResume
 * reloads the friend from the database and subscribes to the location bus. Each matching event
 * goes to changeGps or changeIndoor, which update the shared pointRouteObject and the cached
 * venue. They then report through callbackChangeState. While the friend is indoors, the displayed
 * gps is the venue's position, and the last outdoor fix is kept in instance.gpsPosition so it can
 * be restored on leaving.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.database.sessions.FriendDBSession;
import ae.solsanex.dmat.capitalguide.events.location.GpsFriendLocationEventItem;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationFriendChangedEvent;
import ae.solsanex.dmat.capitalguide.objects.Friend;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.presenter.MapPinBuilder;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendMapper;
import ae.solsanex.dmat.capitalguide.ui.models.friend.FriendViewObject;
import ae.solsanex.dmat.capitalguide.util.RxBusLocationEvents;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

import rx.internal.util.SubscriptionList;

public class FriendGpsProcessRoutePoint extends GpsPointerRouteWrapper<FriendViewObject>{
    private static final String TAG = FriendGpsProcessRoutePoint.class.getSimpleName();
    MapPinBuilder mapPinBuilder;
    public FriendGpsProcessRoutePoint(Context context, PointRouteObject<FriendViewObject> pointRouteObject) {
        super(context, pointRouteObject);
        configPin();
    }

    @Override
    public void onResume() {
        // The base onResume is called first so the event subscription is replaced before the state
        // is refreshed.
        super.onResume();
        // The friend is looked up by the point id; if it is not in the database, the current state
        // is left as it is.
        Friend friend = FriendDBSession.getFriendById(context, String.valueOf(pointRouteObject.id));
        if(friend != null) {
            FriendViewObject viewObject = FriendMapper.fromFriendObjectToFriendViewObject(friend);
            pointRouteObject.instance = viewObject;
            pointRouteObject.indoorPoint = viewObject.indoorPosition;
            pointRouteObject.gps = viewObject.gpsPosition;
            // getVenueGps reads the indoorPoint just assigned; a venue already cached in
            // currentVenueObject is reused, and the cache is cleared when indoorPoint is null.
            LatLng ll = getVenueGps();
            if(ll != null) {
                pointRouteObject.gps = ll;
            }
            if(callbackMarkerChanged != null) {
                callbackMarkerChanged.onMarkerChanged(pointRouteObject);
            }
        }
    }

    @Override
    public MarkerOptions buildMarkerOptions() {
        Bitmap result = mapPinBuilder.getBuildItem();
        // Unlike the facility point, a marker is always produced, falling back to the plain friend
        // pin until the builder's bitmap is ready.
        if(result == null) {
            result = PinImageLoader.getBitmap(context, R.drawable.pin_friend);
        }
        // The title joins the first and last names with one space, for example "Sam Lee".
        return new MarkerOptions().position(pointRouteObject.gps)
                .title(pointRouteObject.instance.firstName + " " + pointRouteObject.instance.lastName)
                .icon(BitmapDescriptorFactory.fromBitmap(result)).snippet(getPhoneNumber(pointRouteObject.instance));
    }

    @Override
    public String getTitle() {
        return pointRouteObject.instance.firstName + " " + pointRouteObject.instance.lastName;
    }

    @Override
    public SubscriptionList getSubscribeLocationChange() {
        // A new list is made on each call; the base onResume keeps it and unsubscribes it on
        // pause, destroy or the next resume.
        SubscriptionList subscribeLocationChange = new SubscriptionList();
        subscribeLocationChange.add(RxBusLocationEvents.getInstance().toObservable()
                .filter(event -> event instanceof GpsFriendLocationEventItem || event instanceof IndoorLocationFriendChangedEvent)
                .subscribe(event -> {
                    // Only the two friend event types pass the filter, so anything that is not a
                    // GPS event is an indoor event.
                    if(event instanceof GpsFriendLocationEventItem) {
                        changeGps((GpsFriendLocationEventItem)event);
                    } else {
                        changeIndoor((IndoorLocationFriendChangedEvent) event);
                    }
                }, Throwable::printStackTrace));
        return subscribeLocationChange;
    }

    /**
     * With phoneCode "971" and phoneValue "501234567", the result is "(971) 501234567"; if either
     * part is null or empty, the friend's email is used instead.
     */
    private String getPhoneNumber(FriendViewObject friendViewObject) {
        String phone;
        if(friendViewObject.phoneCode != null && friendViewObject.phoneValue != null && !TextUtils.isEmpty(friendViewObject.phoneCode) && !TextUtils.isEmpty(friendViewObject.phoneValue)) {
            phone = "(" + friendViewObject.phoneCode + ") " + friendViewObject.phoneValue;
        } else {
            phone = friendViewObject.email;
        }
        return phone;
    }

    /**
     * This is called again from changeIndoor when the friend enters, leaves or switches venues, so
     * the pin is rebuilt from scratch each time.
     */
    private void configPin() {
        Bitmap drawablePin = PinImageLoader.getBitmap(context, R.drawable.pin_friend);
        mapPinBuilder = new MapPinBuilder()
                .setPinSize(context.getResources().getDimensionPixelSize(R.dimen.friend_pin_size))
                .setBitmapPinImage(drawablePin)
                .setOffsetMarkerY(context.getResources().getDimensionPixelSize(R.dimen.pin_y_offset))
                .setPostbackPinBuild(new MapPinBuilder.PostBackPinBuild() {
                    @Override
                    public void onPinReady(Bitmap bmp) {
                        if(callbackMarkerChanged != null) {
                            callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                        }
                    }

                    @Override
                    public void onPinReadyForId(Bitmap bmp, long id) {
                    }
                }).setImageUrl(pointRouteObject.instance.photoUrl);

        // getVenueObject is non-null only while indoorPoint points to a venue found in the
        // database, so the venue pin replaces the result only while the friend is indoors.
        if(getVenueObject() != null) {
            Bitmap drawableResult = PinImageLoader.getBitmap(context, R.drawable.pin_venue);
            mapPinBuilder.setResultPin(drawableResult);
        }
        mapPinBuilder.build();
    }

    @Override
    public String getImageUrl() {
        return pointRouteObject.instance.photoUrl;
    }

    @Override
    public int getDefaultInfoWindowImage() {
        return R.drawable.default_friend_photo;
    }

    /**
     * Events for other friends are ignored by comparing the point id with the event's key.
     */
    public void changeIndoor(IndoorLocationFriendChangedEvent indoorLocationFriendChangedEvent) {
        if (pointRouteObject.id == indoorLocationFriendChangedEvent.getPk()) {
            // The previous indoor point is kept so the code below can tell whether the venue
            // changed.
            MapPoint mapPoint = pointRouteObject.indoorPoint;
            // A venue id of -1 means the friend is no longer indoors; the displayed gps goes back
            // to the last outdoor fix, which may be null.
            if (indoorLocationFriendChangedEvent.getVenueID() == -1) {
                pointRouteObject.indoorPoint = null;
                pointRouteObject.instance.indoorPosition = null;
                pointRouteObject.gps = pointRouteObject.instance.gpsPosition;
                if (callbackChangeState != null) {
                    callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
                }
            } else {
                // The new point is built from the event's x and y pixel offsets, its z level and
                // its venue id.
                pointRouteObject.indoorPoint = new MapPoint(indoorLocationFriendChangedEvent.getXPxOffset(),
                        indoorLocationFriendChangedEvent.getYPxOffset(),
                        indoorLocationFriendChangedEvent.getZ(), indoorLocationFriendChangedEvent.getVenueID());
                pointRouteObject.instance.indoorPosition = pointRouteObject.indoorPoint;
                // The cached venue is dropped on a venue change so getVenueGps loads the new venue
                // instead of reusing the old one.
                if (mapPoint == null || mapPoint.venueId != pointRouteObject.indoorPoint.venueId) {
                    currentVenueObject = null;
                }
                LatLng gps = getVenueGps();
                // The position listener is told only when the venue position differs from the
                // current gps, so moves within one venue do not report a new position.
                if(gps != null && !gps.equals(pointRouteObject.gps)) {
                    pointRouteObject.gps = gps;
                    if(callbackChangeState != null) {
                        callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
                    }
                }
            }
            // The pin rebuild and enter/leave callbacks run on the first indoor event or a venue
            // change, not on moves within one venue. A -1 event while already outdoors is not a
            // change.
            if (mapPoint == null ? indoorLocationFriendChangedEvent.getVenueID() != -1 : mapPoint.venueId != indoorLocationFriendChangedEvent.getVenueID()) {
                configPin();
                if (callbackChangeState != null) {
                    if (pointRouteObject.indoorPoint != null) {
                        callbackChangeState.onStartIndoor(pointRouteObject);
                    } else {
                        callbackChangeState.onLeftVenue(pointRouteObject);
                    }
                }
                if (callbackMarkerChanged != null) {
                    callbackMarkerChanged.onMarkerChanged(pointRouteObject);
                }
            }
        }
    }

    /**
     * Events for other friends are ignored by comparing the point id with the event's key.
     */
    public void changeGps(GpsFriendLocationEventItem gpsLocationEvent) {
        if(pointRouteObject.id == gpsLocationEvent.getPk()) {
            // a latitude of -200 marks an unknown location
            if(gpsLocationEvent.getLocation().latitude != -200) {
                // While the friend is indoors, the displayed gps stays at the venue; only
                // instance.gpsPosition is updated, and changeIndoor restores it when the friend
                // leaves.
                if(pointRouteObject.instance.indoorPosition == null) {
                    pointRouteObject.gps = new LatLng(gpsLocationEvent.getLocation().latitude, gpsLocationEvent.getLocation().longitude);
                }
                pointRouteObject.instance.gpsPosition = new LatLng(gpsLocationEvent.getLocation().latitude, gpsLocationEvent.getLocation().longitude);
            } else {
                if(pointRouteObject.instance.indoorPosition == null) {
                    pointRouteObject.gps = null;
                }
                pointRouteObject.instance.gpsPosition = null;
            }
            // The reported value is the displayed gps, which may be the venue position or null
            // rather than the new fix.
            callbackChangeState.onGpsPositionChanged(pointRouteObject.gps);
        }
    }
}
