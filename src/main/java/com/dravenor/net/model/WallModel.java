package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One wall of a floor or facility: its nodes, its thickness (depth) and its kind; only walls of
 * type "linear" are drawn.
 */
public class WallModel {
    public float depth;
    public String type;
    public List<NodeModel> nodeModels;

    public WallModel() {
    }

    /**
     * Copies depth and type and builds a new list of new NodeModels, so normalising the copy
     * leaves the original untouched; a null node list stays null.
     */
    public WallModel(WallModel wallModel) {
        this.depth = wallModel.depth;
        this.type = wallModel.type;
        if (wallModel.nodeModels != null) {
            this.nodeModels = new ArrayList<>();
            for (NodeModel nodeModel : wallModel.nodeModels) {
                this.nodeModels.add(new NodeModel(nodeModel));
            }
        }
    }

    public List<NodeModel> getNodeModels() {
        return nodeModels;
    }

    public void setNodeModels(List<NodeModel> nodeModels) {
        this.nodeModels = nodeModels;
    }

    public float getDepth() {
        return depth;
    }

    public String getType() {
        return type;
    }
}
