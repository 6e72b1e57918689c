/*
 * Floor description fixed at construction: ids, image, type, millimetre and pixel sizes, geometry
 * lists and orientation. The type string selects positioning. "map" means no live position, and
 * "indoors" and "indooratlas" are the two modes the helper predicates test.
 */
package ae.solsanex.dmat.capitalguide.objects;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Door;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Portal;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;

import java.util.List;

public class FloorObject {
    private long floorId;
    private int level;
    private String imageUrl;
    private String type;
    private String indoorAtlasFloorId;
    private String indoorAtlasFloorPlanId;
    /**
     * Pairing real and image sizes gives a scale, for example 50000 mm over 2500 px is 20 mm per
     * pixel.
     */
    private long mmWidth;
    private long mmHeight;
    private long pxWidth;
    private long pxHeight;
    private long venueId;
    private List<List<WallModel>> perimeter;
    private List<WallModel> walls;
    private List<Door> doors;
    /**
     * Holds the constructor's angleToNorth argument, read through getAngelToNorth.
     */
    private float angelToNorth;
    private List<Door> exits;
    private List<Portal> portals;
    private float wallHaight;

    /**
     * Width comes before height for both mm and px; fields are assigned by name, so their order in
     * the body does not matter.
     */
    public FloorObject(long floorId, int level, String imageUrl, String type,
                       String indoorAtlasFloorId, String indoorAtlasFloorPlanId, long mmWidth,
                       long mmHeight, long pxWidth, long pxHeight, long venueId,
                       List<List<WallModel>> perimeter, List<WallModel> walls, List<Door> doorModels, float angleToNorth,
                       List<Door> exits, List<Portal> portals, float wallHaight) {
        this.floorId = floorId;
        this.level = level;
        this.imageUrl = imageUrl;
        this.type = type;
        this.indoorAtlasFloorId = indoorAtlasFloorId;
        this.indoorAtlasFloorPlanId = indoorAtlasFloorPlanId;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.pxHeight = pxHeight;
        this.pxWidth = pxWidth;
        this.venueId = venueId;
        this.perimeter = perimeter;
        this.walls = walls;
        this.doors = doorModels;
        this.angelToNorth = angleToNorth;
        this.exits = exits;
        this.portals = portals;
        this.wallHaight = wallHaight;
    }

    public float getWallHaight() {
        return wallHaight;
    }

    public long getFloorId() {
        return floorId;
    }

    public List<Portal> getPortals() {
        return portals;
    }

    public int getLevel() {
        return level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * True for any type other than "map", including unknown ones; a null type throws
     * NullPointerException.
     */
    public boolean isWithPosition() {
        return !type.equals("map");
    }

    public String getIndoorAtlasFloorId() {
        return indoorAtlasFloorId;
    }

    public String getIndoorAtlasFloorPlanId() {
        return indoorAtlasFloorPlanId;
    }

    public long getMmWidth() {
        return mmWidth;
    }

    public long getMmHeight() {
        return mmHeight;
    }

    public long getPxWidth() {
        return pxWidth;
    }

    public long getPxHeight() {
        return pxHeight;
    }

    public long getVenueId() {
        return venueId;
    }

    /**
     * Exact, case-sensitive match, as is the indooratlas check below.
     */
    public boolean isFloorTypeIsIndoors() {
        return getType().equals("indoors");
    }

    public boolean isFloorTypeIsIndoorAtlas() {
        return getType().equals("indooratlas");
    }

    public List<List<WallModel>> getPerimeter() {
        return perimeter;
    }

    public List<WallModel> getWalls() {
        return walls;
    }

    public float getAngelToNorth() {
        return angelToNorth;
    }

    public List<Door> getDoors() {
        return doors;
    }

    public List<Door> getExits() {
        return exits;
    }
}
