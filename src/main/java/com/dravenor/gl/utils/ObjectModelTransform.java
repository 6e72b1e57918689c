package com.dravenor.gl.utils;

import com.dravenor.net.model.DoorModel;
import com.dravenor.net.model.ElevatorModel;
import com.dravenor.net.model.FacilityModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.PlacementsModel;
import com.dravenor.net.model.PortalModel;
import com.dravenor.net.model.ProductModel;
import com.dravenor.net.model.WallModel;

import java.util.List;

/**
 * Converts floor pixels to model units and back. The floor is centred on the origin, its longer
 * side spans 2 units (from -1 to 1) and y is flipped so that it points up. For example, on a
 * 2000x1000 px floor the pixel (0, 0) becomes (-1, 0.5) and (2000, 1000) becomes (1, -0.5).
 * Lengths and heights are scaled by the same factor, 2 / 2000 in that example.
 */
public class ObjectModelTransform {

    private static float scale(float width, float height) {
        return 2.0f / Math.max(width, height);
    }

    public static float[] normalizePoint(float x, float y, float width, float height) {
        float scale = scale(width, height);
        return new float[]{(x - width / 2) * scale, (height / 2 - y) * scale};
    }

    /**
     * Inverse of normalizePoint: model units back to floor pixels.
     */
    public static float[] normalizePointToPx(float x, float y, float width, float height) {
        float scale = scale(width, height);
        return new float[]{x / scale + width / 2, height / 2 - y / scale};
    }

    public static float normalizeDepth(float length, float width, float height) {
        return length * scale(width, height);
    }

    /**
     * Converts the node in place; z is a height and is only scaled.
     */
    public static void normalizeNode(FloorModel floorModel, NodeModel nodeModel) {
        float[] point = normalizePoint(nodeModel.x, nodeModel.y, floorModel.getWidth(), floorModel.getHeight());
        nodeModel.x = point[0];
        nodeModel.y = point[1];
        nodeModel.z = normalizeDepth(nodeModel.z, floorModel.getWidth(), floorModel.getHeight());
    }

    public static void normalizeNodes(FloorModel floorModel, List<NodeModel> nodeModels) {
        for (NodeModel nodeModel : nodeModels) {
            normalizeNode(floorModel, nodeModel);
        }
    }

    /**
     * Converts all geometry of the floor in place: perimeters, walls, doors, portals, facilities
     * with their walls, doors, products and placements, and the wall height. Width and height stay
     * in pixels, because later conversions read them. A placement label point at 0 on either axis
     * means "not set" and is left at 0.
     */
    public void normaliseFloor(FloorModel floorModel) {
        if (floorModel.getPerimeters() != null) {
            for (Perimeter perimeter : floorModel.getPerimeters()) {
                normaliseWalls(floorModel, perimeter.wallModels);
            }
        }
        normaliseWalls(floorModel, floorModel.getWalls());
        if (floorModel.getDoors() != null) {
            for (DoorModel doorModel : floorModel.getDoors()) {
                normaliseElevator(floorModel, doorModel);
            }
        }
        if (floorModel.getPortals() != null) {
            for (ElevatorModel elevatorModel : floorModel.getPortals()) {
                normaliseElevator(floorModel, elevatorModel);
            }
        }
        if (floorModel.getFacility() != null) {
            for (FacilityModel facilityModel : floorModel.getFacility()) {
                normaliseFacility(floorModel, facilityModel);
            }
        }
        floorModel.setWallHeight(normalizeDepth(floorModel.getWallHeight(), floorModel.getWidth(), floorModel.getHeight()));
    }

    private void normaliseFacility(FloorModel floorModel, FacilityModel facilityModel) {
        if (facilityModel.getPerimeter() != null) {
            normaliseWalls(floorModel, facilityModel.getPerimeter().wallModels);
        }
        if (facilityModel.getDoors() != null) {
            for (DoorModel doorModel : facilityModel.getDoors()) {
                normaliseElevator(floorModel, doorModel);
            }
        }
        if (facilityModel.getProducts() != null) {
            for (ProductModel productModel : facilityModel.getProducts()) {
                if (productModel.getPoint() != null) {
                    normalizeNode(floorModel, productModel.getPoint());
                }
            }
        }
        if (facilityModel.getPlacements() != null) {
            for (PlacementsModel placementsModel : facilityModel.getPlacements()) {
                if (placementsModel.getPlacementsPointList() != null) {
                    normalizeNodes(floorModel, placementsModel.getPlacementsPointList());
                }
                if (placementsModel.getX() != 0 && placementsModel.getY() != 0) {
                    float[] point = normalizePoint(placementsModel.getX(), placementsModel.getY(), floorModel.getWidth(), floorModel.getHeight());
                    placementsModel.setX(point[0]);
                    placementsModel.setY(point[1]);
                }
                placementsModel.setHeight(normalizeDepth(placementsModel.getHeight(), floorModel.getWidth(), floorModel.getHeight()));
            }
        }
    }

    private void normaliseWalls(FloorModel floorModel, List<WallModel> wallModels) {
        if (wallModels == null) {
            return;
        }
        for (WallModel wallModel : wallModels) {
            if (wallModel.getNodeModels() != null) {
                normalizeNodes(floorModel, wallModel.getNodeModels());
            }
            wallModel.depth = normalizeDepth(wallModel.depth, floorModel.getWidth(), floorModel.getHeight());
        }
    }

    /**
     * Vertices of a door, portal or elevator, and the width of doors and portals.
     */
    private void normaliseElevator(FloorModel floorModel, ElevatorModel elevatorModel) {
        if (elevatorModel.getVertex() != null) {
            normalizeNodes(floorModel, elevatorModel.getVertex());
        }
        if (elevatorModel instanceof DoorModel) {
            DoorModel doorModel = (DoorModel) elevatorModel;
            doorModel.setWidth(normalizeDepth(doorModel.getWidth(), floorModel.getWidth(), floorModel.getHeight()));
        } else if (elevatorModel instanceof PortalModel) {
            PortalModel portalModel = (PortalModel) elevatorModel;
            portalModel.setWidth(normalizeDepth(portalModel.getWidth(), floorModel.getWidth(), floorModel.getHeight()));
        }
    }
}
