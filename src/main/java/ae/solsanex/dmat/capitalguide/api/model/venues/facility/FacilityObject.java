/*
 * Describes a shop read from the venue detail JSON. Its text fields come with a long floor id that
 * places it on a floor. Its outline is a list of pixel walls, and its entrances are a list of
 * points. It also holds the ids of its types and categories. All values are read through getters
 * only.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.facility;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Entry;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A shop (facility) of the venue detail sync: where it lies (floor, walls in pixels, entrances)
 * and the ids of its types and categories.
 */
public class FacilityObject
{
    private String id;

    private String name;

    private String description;

    private String color;

    private String image;

    private String image_url;

    /**
     * floorId is a primitive long, like Floor's id. A missing key gives 0.
     */
    @SerializedName("floor_id")
    private long floorId;

    @SerializedName("px_walls")
    private List<WallModel> pxWalls;

    /**
     * Each entrance is an Entry carrying its own id and a px, py point.
     */
    private List<Entry> entries;

    /**
     * Both id lists are null when their keys are absent, so callers must check before iterating.
     */
    private List<Long> types;

    private List<Long> categories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public String getImage_url() {
        return image_url;
    }

    public long getFloorId() {
        return floorId;
    }

    public List<WallModel> getPxWalls() {
        return pxWalls;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<Long> getTypes() {
        return types;
    }

    public List<Long> getCategories() {
        return categories;
    }
}
