package com.dravenor.net.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One floor as the renderer draws it. Sizes are in floor pixels until ObjectModelTransform
 * normalises the geometry; width and height stay in pixels, because later conversions of
 * positions read them.
 */
public class FloorModel {

    /**
     * Which part of the floor an emitted model carries.
     */
    public enum EmittedType {
        Area, Doors, Portals, Facility
    }

    long floor_id;
    long venue_id;
    float width;
    float height;
    float angelToNorth;
    /**
     * Pixels per millimetre, whatever the name says.
     */
    float scaleMToMM;
    float wallHeight;
    List<Perimeter> perimeters;
    List<WallModel> walls;
    List<DoorModel> doors;
    List<ElevatorModel> portals;
    List<FacilityModel> facility;
    EmittedType emittedType;

    public FloorModel() {
    }

    /**
     * Deep copy: every list is rebuilt from copies of its elements, so normalising the clone
     * leaves this model untouched. Null lists stay null.
     */
    @Override
    public FloorModel clone() {
        FloorModel floorModel = new FloorModel();
        floorModel.floor_id = floor_id;
        floorModel.venue_id = venue_id;
        floorModel.width = width;
        floorModel.height = height;
        floorModel.angelToNorth = angelToNorth;
        floorModel.scaleMToMM = scaleMToMM;
        floorModel.wallHeight = wallHeight;
        floorModel.emittedType = emittedType;
        if (perimeters != null) {
            floorModel.perimeters = new ArrayList<>();
            for (Perimeter perimeter : perimeters) {
                floorModel.perimeters.add(new Perimeter(perimeter));
            }
        }
        if (walls != null) {
            floorModel.walls = new ArrayList<>();
            for (WallModel wall : walls) {
                floorModel.walls.add(new WallModel(wall));
            }
        }
        if (doors != null) {
            floorModel.doors = new ArrayList<>();
            for (DoorModel door : doors) {
                floorModel.doors.add(new DoorModel(door));
            }
        }
        if (portals != null) {
            floorModel.portals = new ArrayList<>();
            for (ElevatorModel portal : portals) {
                // Each copy keeps the subclass, so a portal's width survives.
                if (portal instanceof PortalModel) {
                    floorModel.portals.add(new PortalModel((PortalModel) portal));
                } else if (portal instanceof DoorModel) {
                    floorModel.portals.add(new DoorModel((DoorModel) portal));
                } else {
                    floorModel.portals.add(new ElevatorModel(portal));
                }
            }
        }
        if (facility != null) {
            floorModel.facility = new ArrayList<>();
            for (FacilityModel facilityModel : facility) {
                floorModel.facility.add(new FacilityModel(facilityModel));
            }
        }
        return floorModel;
    }

    public EmittedType getEmittedType() {
        return emittedType;
    }

    public void setEmittedType(EmittedType emittedType) {
        this.emittedType = emittedType;
    }

    public void setFloor_id(long floor_id) {
        this.floor_id = floor_id;
    }

    public void setVenue_id(long venue_id) {
        this.venue_id = venue_id;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getAngelToNorth() {
        return angelToNorth;
    }

    public void setAngelToNorth(float angelToNorth) {
        this.angelToNorth = angelToNorth;
    }

    /**
     * An angle of 360 degrees or more in magnitude means the floor has no north direction.
     */
    public boolean isSetAngleToNorth() {
        return Math.abs(angelToNorth) < 360.0f;
    }

    public void setScaleMToMM(float scaleMToMM) {
        this.scaleMToMM = scaleMToMM;
    }

    public float getWallHeight() {
        return wallHeight;
    }

    public void setWallHeight(float wallHeight) {
        this.wallHeight = wallHeight;
    }

    public List<Perimeter> getPerimeters() {
        return perimeters;
    }

    public void setPerimeters(List<Perimeter> perimeters) {
        this.perimeters = perimeters;
    }

    public List<WallModel> getWalls() {
        return walls;
    }

    public void setWalls(List<WallModel> walls) {
        this.walls = walls;
    }

    public List<DoorModel> getDoors() {
        return doors;
    }

    public void setDoors(List<DoorModel> doors) {
        this.doors = doors;
    }

    public List<ElevatorModel> getPortals() {
        return portals;
    }

    public void setPortals(List<ElevatorModel> portals) {
        this.portals = portals;
    }

    public List<FacilityModel> getFacility() {
        return facility;
    }

    public void setFacility(List<FacilityModel> facility) {
        this.facility = facility;
    }
}
