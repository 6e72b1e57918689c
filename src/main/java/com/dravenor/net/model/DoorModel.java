/*
 * Door element: an ElevatorModel that adds a float width and has a copy constructor.
 */
package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

public class DoorModel extends ElevatorModel {
    float width;

    public DoorModel() {
    }

    /**
     * Copies width and category and deep-copies every vertex node here, not through
     * ElevatorModel's copy constructor. A null source vertex list leaves this copy's list null.
     */
    public DoorModel(DoorModel door) {
        super();
        this.width = door.width;
        this.category = door.getCategory();
        List<NodeModel> vertexes = door.getVertex();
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
