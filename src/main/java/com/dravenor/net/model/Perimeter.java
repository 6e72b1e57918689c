/*
 * Wall outline of a facility, stored as a list of WallModel.
 */
package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

public class Perimeter {
    public List<WallModel> wallModels;

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public Perimeter(List<WallModel> walls) {
        this.wallModels = walls;
    }

    /**
     * Deep-copies each wall, keeping the order. The source list must be non-null.
     */
    public Perimeter(Perimeter model) {
        this.wallModels = new ArrayList<>();
        for (WallModel wallModel : model.wallModels) {
            this.wallModels.add(new WallModel(wallModel));
        }
    }
}
