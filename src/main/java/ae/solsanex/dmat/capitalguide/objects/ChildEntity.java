/*
 * Holds one child row with nearly every value kept as text and exposed through plain getters and
 * setters. convertInstance turns it into a search list row by parsing the id, venue id and
 * coordinates into numbers, so the text must be numeric by the time it is called. The code,
 * landscape photo and indoor x, y, z stay on this object and are not copied into the row.
 */
package ae.solsanex.dmat.capitalguide.objects;

import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

/**
 * A child of the user as stored in the child table, with the last known GPS and indoor position.
 * A latitude of -200 means no GPS position, in_mall -1 means not in a venue.
 */
public class ChildEntity {
    /**
     * Numeric id kept as text; convertInstance parses it with Long.parseLong, so it must hold a
     * whole number.
     */
    private String id;
    private String name;
    private String code;
    private String photo_url;
    private String photo_url_landscape;
    private String in_mall;
    /**
     * Copied unchanged into the row's inMallTime; nothing here converts or checks it.
     */
    private long in_mall_time;
    /**
     * Latitude and longitude are parsed only in convertInstance, so a bad value is accepted by the
     * setter and fails later, at conversion.
     */
    private String gps_latitude;
    private String gps_longitude;
    private String x;
    private String y;
    private String z;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_url_landscape() {
        return photo_url_landscape;
    }

    public void setPhoto_url_landscape(String photo_url_landscape) {
        this.photo_url_landscape = photo_url_landscape;
    }

    public String getIn_mall() {
        return in_mall;
    }

    public void setIn_mall(String in_mall) {
        this.in_mall = in_mall;
    }

    public long getIn_mall_time() {
        return in_mall_time;
    }

    public void setIn_mall_time(long in_mall_time) {
        this.in_mall_time = in_mall_time;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public void setGps_latitude(String gps_latitude) {
        this.gps_latitude = gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public void setGps_longitude(String gps_longitude) {
        this.gps_longitude = gps_longitude;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    /**
     * Search list row of this child. in_mall is the venue id, -1 (or none) when not in a venue.
     */
    public SearchItem convertInstance() {
        SearchItem item = new SearchItem();
        // Throws NumberFormatException when id is null or not a whole number; "12" gives 12.
        item.id = Long.parseLong(id);
        item.name = name;
        item.imageUrl = photo_url;
        // A null in_mall becomes -1, so a child with no venue still converts; "7" gives inMallId
        // 7, and non-numeric text throws.
        item.inMallId = in_mall != null ? Long.parseLong(in_mall) : -1;
        item.inMallTime = in_mall_time;
        // Double.valueOf turns "-200" into -200.0, so the row keeps the no-position mark as a
        // number; null throws NullPointerException.
        item.latitude = Double.valueOf(gps_latitude);
        item.longitude = Double.valueOf(gps_longitude);
        return item;
    }
}
