/*
 * Holds one friend row, mostly as text, with plain getters and setters, and builds a search list
 * row through convertInstance. That method joins the two name parts and parses the id, venue id
 * and coordinates into numbers, so those fields must be numeric text before it runs. Contact
 * fields, photo_url_landscape, the indoor x, y, z and the access and visibility flags stay on this
 * object and are not copied into the row.
 */
package ae.solsanex.dmat.capitalguide.objects;

import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

/**
 * A friend of the user as stored in the friends table, with the last known GPS and indoor
 * position. A latitude of -200 means no GPS position, in_mall -1 means not in a venue.
 */
public class Friend {
    /**
     * Friend id as text; convertInstance parses it into the row's numeric id, so it must hold a
     * whole number.
     */
    private String friend_id;
    private String first_name;
    private String last_name;
    private String email;
    private String phone_code;
    private String phone_value;
    private String photo_url;
    private String photo_url_landscape;
    /**
     * Venue id as text, or null when the friend is in no venue; convertInstance maps null to -1.
     */
    private String in_mall;
    /**
     * Passed to the row unchanged as inMallTime.
     */
    private long in_mall_time;
    /**
     * Coordinates stay as text here and are parsed only in convertInstance, so a non-numeric value
     * is accepted by the setter and fails at conversion.
     */
    private String gps_latitude;
    private String gps_longitude;
    private String x;
    private String y;
    private String z;
    /**
     * location_access and visible_profile are ints here, whereas the user profile keeps its
     * matching settings as booleans.
     */
    private int location_access;
    private int visible_profile;

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getPhone_value() {
        return phone_value;
    }

    public void setPhone_value(String phone_value) {
        this.phone_value = phone_value;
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

    public int getLocation_access() {
        return location_access;
    }

    public void setLocation_access(int location_access) {
        this.location_access = location_access;
    }

    public void setVisible_profile(int visible_profile) {
        this.visible_profile = visible_profile;
    }

    /**
     * Search list row of this friend. in_mall is the venue id, -1 (or none) when not in a venue.
     */
    public SearchItem convertInstance() {
        SearchItem item = new SearchItem();
        // Long.parseLong throws NumberFormatException for a null or non-numeric friend_id.
        item.id = Long.parseLong(friend_id);
        // Plain concatenation with one space: "Ann" and "Lee" give "Ann Lee", and a null part is
        // written as the text "null".
        item.name = first_name + " " + last_name;
        item.imageUrl = photo_url;
        // A null in_mall gives -1 and "3" gives 3; text that is not a whole number throws.
        item.inMallId = in_mall != null ? Long.parseLong(in_mall) : -1;
        item.inMallTime = in_mall_time;
        // Double.valueOf throws NullPointerException for null and NumberFormatException for
        // non-numeric text; "-200" gives -200.0.
        item.latitude = Double.valueOf(gps_latitude);
        item.longitude = Double.valueOf(gps_longitude);
        return item;
    }
}
