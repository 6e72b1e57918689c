/*
 * Portal element: an ElevatorModel that adds a float width and has a copy constructor.
 */
package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

public class PortalModel extends ElevatorModel {
    float width;

    public PortalModel() {

    }

    /**
     * Copies width and category and builds new NodeModel copies for every vertex, so the new
     * portal's points are independent of the source. A null source vertex list stays null.
     */
    public PortalModel(PortalModel portalModel) {
        super();
        this.width = portalModel.width;
        this.category = portalModel.getCategory();
        List<NodeModel> vertexes = portalModel.getVertex();
        if (vertexes != null) {
            ArrayList<NodeModel> nodeModels = new ArrayList<>();
            for (NodeModel node : vertexes) {
                nodeModels.add(new NodeModel(node));
            }
            this.vertex = nodeModels;
        }
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
