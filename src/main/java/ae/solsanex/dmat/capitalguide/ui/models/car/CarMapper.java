/*
 * Converts an API car record into the parcelable view object the UI uses. Special values become
 * null positions, and the leave-here integer becomes a boolean.
 */
package ae.solsanex.dmat.capitalguide.ui.models.car;

import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class CarMapper {

    public static CarViewObject fromCarObjectToCarViewObject(CarObject item) {
        CarViewObject object = new CarViewObject();
        object.id = item.getId();
        object.description = item.getDescription();
        // A latitude of exactly -200.0 leaves gpsPosition null; only latitude is checked, never
        // longitude.
        object.gpsPosition = item.getGps_latitude() != -200.0 ? new LatLng(item.getGps_latitude(), item.getGps_longitude()) : null;
        // An in_mall value of -1 leaves indoorPosition null; any other value becomes the
        // MapPoint's last argument.
        object.indoorPosition = item.getIn_mall() != -1 ? new MapPoint(item.getX(), item.getY(), item.getZ(), item.getIn_mall()) : null;
        // Only 1 gives true, and 0, 2 or any other value gives false.
        object.leave_here = item.getLeave_here() == 1 ? true : false;
        object.name = item.getName();
        object.number = item.getNumber();
        object.photo_landscape_url = item.getPhoto_landscape_url();
        object.photoUrl = item.getPhoto_url();
        object.userID = item.getUserID();

        return object;
    }
}
