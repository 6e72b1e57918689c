package ae.solsanex.dmat.capitalguide.api.model.venues;

import java.util.List;

/**
 * A venue of the venue sync. No field carries SerializedName, so each JSON key is the field name
 * (the same keys as the venues in ProductsSearchTreeModel). navigation is 1 when positioning is
 * available.
 */
public class VenueSyncObject
{
    private Long id;
    private String name;
    private String imageUrl;
    private String latitude;
    private String longitude;
    private String description;
    private int navigation;
    private int subscriptionId;
    private int access;
    public List<ServerLatLong> gpsCorners;
    private String indoorAtlasVenueId;
    private String indoorsBuildingId;
    private String indoorAtlasApiKey;
    private String indoorAtlasSecret;
    private String indoorsApiKey;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNavigation() {
        return navigation != 0;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public int getAccess() {
        return access;
    }

    public String getIndoorAtlasVenueId() {
        return indoorAtlasVenueId;
    }

    public String getIndoorsBuildingId() {
        return indoorsBuildingId;
    }

    public String getIndoorAtlasApiKey() {
        return indoorAtlasApiKey;
    }

    public String getIndoorAtlasSecret() {
        return indoorAtlasSecret;
    }

    public String getIndoorsApiKey() {
        return indoorsApiKey;
    }

    /**
     * One GPS corner of the venue outline.
     */
    public static class ServerLatLong
    {
        public double lat;
        public double lng;
    }
}
