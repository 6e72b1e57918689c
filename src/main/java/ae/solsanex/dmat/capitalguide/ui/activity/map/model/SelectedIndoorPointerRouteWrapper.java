/*
 * Wraps a user-selected indoor map point as a route endpoint, titled with the fixed selected-point
 * string and drawn with the indoor pin.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.EndPointObjectBuilder;
import com.dravenor.gl.model.MapPoint;
import com.dravenor.gl.utils.PinImageLoader;

public class SelectedIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper<MapPoint> {

    EndPointObject endPointObject;

    public SelectedIndoorPointerRouteWrapper(Context context, PointRouteObject<MapPoint> pointRouteObject) {
        super(context, pointRouteObject);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.selected_point);
    }

    /**
     * Creates a new EndPointObject on every call and keeps the latest in endPointObject. The same
     * drawable resource serves as the bitmap pin and as the map pin id. The route object is
     * attached as the tag so it can be recovered from the marker.
     */
    @Override
    public EndPointObject buildEndPoint() {
        endPointObject = new EndPointObjectBuilder()
                .title(context.getString(R.string.selected_point))
                .pinDrawable(new BitmapDrawable(context.getResources(), PinImageLoader.getBitmap(context, R.drawable.pin_innav_indoor)))
                .mapPointPin(R.drawable.pin_innav_indoor)
                .mapPoint(pointRouteObject.indoorPoint)
                .tag(pointRouteObject)
                .build();
        return endPointObject;
    }
}
