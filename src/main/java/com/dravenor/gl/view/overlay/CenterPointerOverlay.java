/*
 * Draws one static center-pointer sprite at the floor origin, raised slightly by a level derived
 * from the wall height. Each draw first rebuilds the sprite's model from that frame's parameters,
 * and nothing is drawn while isDraw is false.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;

import com.dravenor.gl.view.drawmodel.StaticCenterViewObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FloorModel;

public class CenterPointerOverlay extends BaseOverlay {

    StaticCenterViewObject centerPointerViewObject;
    float pointerObject = 0.25f;

    public CenterPointerOverlay(Context context, FloorModel floorModel, int resource) {
        // E.g. a wall height of 10 gives 10 × 0.0002 + 0.0001 = 0.0021; the added 0.0001 keeps the
        // level above zero when walls have zero height.
        float centerPointZlevel = floorModel.getWallHeight() * 0.0002f + 0.0001f;
        centerPointerViewObject = new StaticCenterViewObject(
                context, resource, null, pointerObject, 120, null, centerPointZlevel);
        centerPointerViewObject.setCenterPoint(0f, 0f, centerPointZlevel);
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Center;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        if(isDraw) {
            centerPointerViewObject.rebuildModel(renderParameter);
            centerPointerViewObject.draw(renderParameter);
        }
    }
}
