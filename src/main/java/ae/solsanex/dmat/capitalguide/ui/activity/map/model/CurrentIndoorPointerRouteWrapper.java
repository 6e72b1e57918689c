/*
 * Seeds the route object with the user's own indoor position, read back from saved preferences
 * when the wrapper is created.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.map.model;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

import android.content.Context;

import com.dravenor.gl.model.MapPoint;

public class CurrentIndoorPointerRouteWrapper extends IndoorPointerRouteWrapper {

    public CurrentIndoorPointerRouteWrapper(Context context, PointRouteObject pointRouteObject) {
        super(context, pointRouteObject);

        // A stored X of -1 marks that no indoor location was saved, and in that case the route
        // object's indoor point is left untouched.
        if (PreferencesManager.getIndoorLocationX(context) != -1l) {
            pointRouteObject.indoorPoint = new MapPoint();
            // Each coordinate is read from preferences separately, so all four values come from
            // the last saved position.
            pointRouteObject.indoorPoint.xOffset = PreferencesManager.getIndoorLocationX(context);
            pointRouteObject.indoorPoint.yOffset = PreferencesManager.getIndoorLocationY(context);
            pointRouteObject.indoorPoint.zLevel = PreferencesManager.getIndoorLocationZ(context);
            pointRouteObject.indoorPoint.venueId = PreferencesManager.getIndoorLocationVenue(context);


        }

    }
}
