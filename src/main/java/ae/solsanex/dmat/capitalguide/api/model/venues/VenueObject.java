/*
 * Holds a venue in two ways. Gson fills it from the mall reply, while setters for id, name,
 * description, image, access, navigation and distance let code build one from stored data.
 * Coordinates, keys and distance are strings. gpsCorners reuses the corner type from
 * VenueSyncObject and is a public field. Fields without setters, such as the coordinates, keys,
 * floors and subscription id, stay null or 0 on a venue built through setters.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues;

import ae.solsanex.dmat.capitalguide.api.model.venues.floor.Floor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A venue as the server sends it for one mall (optionally with its floors), also built from the
 * database for the nearest-venues list, where the distance comes from the nearest-venue reply.
 */
public class VenueObject
{
    private String id;

    private String name;

    private String description;

    private String image_url;

    /**
     * Latitude and longitude are text with no setters, so a venue built by hand leaves them null.
     */
    private String latitude;

    private String longitude;

    /**
     * There are two sets of positioning credentials, one for each service prefix. Each has only a
     * getter and is filled only from JSON.
     */
    private String indoors_api_key;

    private String indoors_building_id;

    private String indooratlas_api_key;

    private String indooratlas_secret;

    private String indooratlas_venue_id;

    private int access;

    /**
     * Here navigation is a boolean, whereas VenueSyncObject stores an int and turns it into a
     * boolean with != 0.
     */
    private boolean navigation;

    /**
     * Public, so code may assign the corner list directly instead of through a setter.
     */
    public List<VenueSyncObject.ServerLatLong> gpsCorners;

    @SerializedName("subscription_id")
    private int subscriptionId;

    /**
     * Null when the reply leaves the floors out.
     */
    private List<Floor> floors;

    /**
     * The distance is a string and has a setter, so it can be filled in after parsing.
     */
    private String distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getIndoors_api_key() {
        return indoors_api_key;
    }

    public String getIndoors_building_id() {
        return indoors_building_id;
    }

    public String getIndooratlas_api_key() {
        return indooratlas_api_key;
    }

    public String getIndooratlas_secret() {
        return indooratlas_secret;
    }

    public String getIndooratlas_venue_id() {
        return indooratlas_venue_id;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public boolean isNavigation() {
        return navigation;
    }

    public void setNavigation(boolean navigation) {
        this.navigation = navigation;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * A shop of the venue: its name and description.
     */
    public static class Shop
    {
        private String name;

        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
