/*
 * Base model for elements described by a category string and a list of NodeModel vertices;
 * DoorModel and PortalModel extend it. Its copy constructor duplicates each node, so editing a
 * copy's points never moves the source's points.
 */
package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

public class ElevatorModel implements Comparable {
    String category;
    List<NodeModel> vertex;

    public ElevatorModel() {

    }

    /**
     * A null source vertex list leaves the copy's list null. The getter and setter hand over the
     * list itself, without copying it.
     */
    public ElevatorModel(ElevatorModel originModel) {
        super();
        this.category = originModel.getCategory();
        List<NodeModel> vertexes = originModel.getVertex();
        if (vertexes != null) {
            ArrayList<NodeModel> nodeModels = new ArrayList<>();
            for (NodeModel node : vertexes) {
                nodeModels.add(new NodeModel(node));
            }
            this.vertex = nodeModels;
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<NodeModel> getVertex() {
        return vertex;
    }

    public void setVertex(List<NodeModel> vertex) {
        this.vertex = vertex;
    }

    /**
     * Returns 0 for every pair, so all instances rank as equal in any sort.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
