/*
 * Carries a search result with id, name, image URL, description, latitude and longitude as
 * strings, shops as facility search objects, indoor positioning ids and keys, and GPS corners.
 * Only gpsCorners is public; every other field is private with no accessor, so it can be set or
 * read only through reflection.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.products;

import ae.solsanex.dmat.capitalguide.api.model.venues.VenueSyncObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.facility.FacilitySearchObject;

import java.util.List;

public class ProductsSearchTreeModel
{
    private Long id;
    private String name;
    private String imageUrl;
    private String latitude;
    private String longitude;
    private String description;
    private List<FacilitySearchObject> shops;
    private int navigation;
    private int subscriptionId;
    public List<VenueSyncObject.ServerLatLong> gpsCorners;
    private String indoorAtlasVenueId;
    private String indoorsBuildingId;
    private String indoorAtlasApiKey;
    private String indoorAtlasSecret;
    private String indoorsApiKey;
}
