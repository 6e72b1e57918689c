/*
 * Builds ChildViewObject instances from two sources, the API's ChildObject and the stored
 * ChildEntity, with the same position rules for both. Ids and coordinates arrive as strings and
 * are parsed, so malformed text throws NumberFormatException. A GPS position is set only when a
 * latitude is present and not -200.0. An indoor position is set only when the in-mall time is no
 * more than five minutes before now and the mall value is present and not -1.
 */
package ae.solsanex.dmat.capitalguide.ui.models.child;

import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.objects.ChildEntity;
import ae.solsanex.dmat.capitalguide.util.Constants;
import ae.solsanex.dmat.capitalguide.util.TimeUtil;

import com.google.android.gms.maps.model.LatLng;
import com.dravenor.gl.model.MapPoint;

public class ChildMapper {

    public static ChildViewObject fromChildObjectToChildViewObject(ChildObject item) {
        ChildViewObject object = new ChildViewObject();
        object.id = Integer.parseInt(item.getId());
        object.name = item.getName();
        object.code = item.getCode();
        object.photo = item.getPhoto();
        object.photoUrl = item.getPhoto_url();
        object.photoLandscapeUrl = item.getPhoto_landscape_url();
        if (item.getGps_latitude() != null && Double.parseDouble(item.getGps_latitude()) != -200.0) {
            object.gpsPosition = new LatLng(Double.parseDouble(item.getGps_latitude()),
                    Double.parseDouble(item.getGps_longitude()));
        }

        // A missing time becomes 0. The check below then subtracts 0 from the whole current time,
        // which is far above five minutes, so no indoor position is set. A future time gives a
        // negative difference and passes. Because the time test comes first, short-circuiting
        // means in_mall is parsed only when the time passes.
        object.in_mall_time = item.getIn_mall_time() != null ? Long.parseLong(item.getIn_mall_time()) : 0;
        // update 5 mins
        if (TimeUtil.currentTimeInMillSeconds() - object.in_mall_time  <= Constants.FIVE_MINUTES_MILLISECONDS && item.getIn_mall() != null && Long.parseLong(item.getIn_mall()) != -1) {
            object.indoorPosition = new MapPoint(Integer.parseInt(item.getX()), Integer.parseInt(item.getY()),
                    Integer.parseInt(item.getZ()), Long.parseLong(item.getIn_mall()));
        }

        return object;
    }

    public static ChildViewObject fromChildEntityToChildViewObject(ChildEntity item) {
        ChildViewObject object = new ChildViewObject();
        object.id = Integer.parseInt(item.getId());
        object.name = item.getName();
        object.code = item.getCode();
        // Both photo and photoUrl take getPhoto_url here, unlike the ChildObject path, which reads
        // a separate photo field.
        object.photo = item.getPhoto_url();
        object.photoUrl = item.getPhoto_url();
        object.photoLandscapeUrl = item.getPhoto_url_landscape();
        if (item.getGps_latitude() != null && Double.parseDouble(item.getGps_latitude()) != -200.0) {
            object.gpsPosition = new LatLng(Double.parseDouble(item.getGps_latitude()),
                    Double.parseDouble(item.getGps_longitude()));
        }

        // The entity's time is taken as it is, without string parsing or a default.
        object.in_mall_time = item.getIn_mall_time();
        // update 5 mins
        if (TimeUtil.currentTimeInMillSeconds() - object.in_mall_time  <= Constants.FIVE_MINUTES_MILLISECONDS && item.getIn_mall() != null && Long.parseLong(item.getIn_mall()) != -1) {
            object.indoorPosition = new MapPoint(Integer.parseInt(item.getX()), Integer.parseInt(item.getY()),
                    Integer.parseInt(item.getZ()), Long.parseLong(item.getIn_mall()));
        }

        return object;
    }
}
