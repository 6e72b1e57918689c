/*
 * Places a pin above the first vertex of each elevator on the floor, draws the pins after the main
 * pass when the overlay is visible, and hit-tests touch rays against a sphere around each pin.
 * init builds the pins once; postDraw and onTouch both rebuild pin geometry before using it.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.model.Ray;
import com.dravenor.gl.model.Sphere;
import com.dravenor.gl.utils.TouchUtil;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.PointerViewObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.ElevatorModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;

import java.util.ArrayList;
import java.util.List;

public class PortalsOverlay extends BaseOverlay {
    List<PointerViewObject> portalViewObjects;
    List<ElevatorModel> portalPoints;

    public PortalsOverlay(Context context, List<ElevatorModel> portalPoints, FloorModel floorModel) {
        init(context, portalPoints, floorModel);
    }

    public void init(Context context, List<ElevatorModel> portalPoints, FloorModel floorModel) {
        this.portalPoints = portalPoints;
        // One Metadata with id 0, tagged with the whole portal list, is shared by every pin, so a
        // touch on any pin returns the same object.
        Metadata metadata = new Metadata(0, Metadata.MetadataType.PORTAL, null);
        metadata.setTag(this.portalPoints);
        portalViewObjects = new ArrayList<PointerViewObject>(portalPoints.size());
        for (ElevatorModel portalPoint : portalPoints) {
            //Create pointer
            PointerViewObject pointerViewObject = new PointerViewObject(context, R.drawable.portal_pin, "", 0.25f, 120, metadata);
            // Each elevator needs at least one vertex; the pin sits 0.001 above the floor's wall
            // height.
            NodeModel nodeModel = portalPoint.getVertex().get(0);
            pointerViewObject.setCenterPoint(nodeModel.x, nodeModel.y, floorModel.getWallHeight() + 0.001f);
            portalViewObjects.add(pointerViewObject);
        }
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Portal;
    }

    @Override
    public void draw(RenderParameter parameters) {
    }

    @Override
    public void postDraw(RenderParameter renderParameter) {
        // isDraw comes from BaseOverlay; rebuildModel runs before each draw so the pin uses the
        // current render parameters.
        if (isDraw) {
            for (PointerViewObject portalViewObject : portalViewObjects) {
                portalViewObject.rebuildModel(renderParameter);
                portalViewObject.draw(renderParameter);
            }
        }
    }

    /**
     * Returns the metadata of the first pin, in list order, whose sphere the ray hits, or null.
     * The sphere is rebuilt first so it matches the pin's current model, and a pin without a
     * sphere is skipped.
     */
    public Metadata onTouch(Ray ray) {
        for (PointerViewObject portalViewObject : portalViewObjects) {
            portalViewObject.buildPointSphereObject();
            Sphere spherePin = portalViewObject.getSpherePin();
            if (spherePin != null && TouchUtil.isIntersectSphereAndRay(spherePin, ray)) {
                return portalViewObject.getMetadata();
            }
        }
        return null;
    }
}
