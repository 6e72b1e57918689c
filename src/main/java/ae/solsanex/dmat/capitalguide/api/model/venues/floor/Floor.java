/*
 * Holds one floor plan as Gson reads it, with getters only. The plan image comes with its size in
 * pixels and in millimetres, a level and a type string, and the IndoorAtlas floor plan id. The
 * geometry lists carry perimeters, walls, doors, exits and portals.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A floor plan of a venue: its image and sizes (pixels and millimetres), its positioning type and
 * its geometry (perimeters, walls, doors, exits, portals).
 */
public class Floor
{
    private long id;

    private String image_url;

    private int level;

    private String type;

    /**
     * If both size pairs describe the same image, millimetres per pixel is mmwidth divided by
     * width. For example, 50000 divided by 1000 gives 50.
     */
    private long width;

    private long height;

    private long mmwidth;

    private long mmheight;

    private float step_width;

    private float step_height;

    @SerializedName("indooratlas_floorplan_id")
    private String indooratlasFloorPlanId;

    /**
     * A list of wall lists, so one floor can have several separate perimeters.
     */
    private List<List<WallModel>> perimeters;

    private List<WallModel> walls;

    private List<Door> doors;

    /**
     * Exits use the Door type, so each one has the same px, py and width as a door.
     */
    private List<Door> exits;

    private List<Portal> portals;

    /**
     * Gson reads the angle and wall height through annotations because their keys differ from the
     * field names.
     */
    @SerializedName("angle_to_north")
    private float angleToNorth;

    @SerializedName("wall_height")
    private float wallHeight;

    public long getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getMmwidth() {
        return mmwidth;
    }

    public long getMmheight() {
        return mmheight;
    }

    public float getStep_width() {
        return step_width;
    }

    public float getStep_height() {
        return step_height;
    }

    public String getIndooratlasFloorPlanId() {
        return indooratlasFloorPlanId;
    }

    public List<List<WallModel>> getPerimeters() {
        return perimeters;
    }

    public List<WallModel> getWalls() {
        return walls;
    }

    public List<Door> getDoors() {
        return doors;
    }

    public List<Door> getExits() {
        return exits;
    }

    public List<Portal> getPortals() {
        return portals;
    }

    public float getAngleToNorth() {
        return angleToNorth;
    }

    public float getWallHeight() {
        return wallHeight;
    }
}
