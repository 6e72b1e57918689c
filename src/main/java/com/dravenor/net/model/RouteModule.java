package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A route on one floor as the ordered list of its nodes, from the first step to the last.
 */
public class RouteModule {
    List<NodeModel> nodeModels;

    public RouteModule() {
        nodeModels = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public RouteModule(List<NodeModel> nodeModels) {
        this.nodeModels = nodeModels;
    }

    public List<NodeModel> getNodeModels() {
        return nodeModels;
    }

    public void setNodeModels(List<NodeModel> nodeModels) {
        this.nodeModels = nodeModels;
    }
}
