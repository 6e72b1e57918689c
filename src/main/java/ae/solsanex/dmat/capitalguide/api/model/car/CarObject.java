/*
 * Carries one car between the server JSON and the app. Gson fills the snake_case fields by name,
 * and user_id through its annotation. Setters let app code edit a car after parsing.
 * convertInstance copies part of the car into a SearchItem for the search list, leaving the rest
 * behind.
 */
package ae.solsanex.dmat.capitalguide.api.model.car;

import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;

import com.google.gson.annotations.SerializedName;

/**
 * A car of the user. A latitude/longitude of -200 means no GPS position, in_mall -1 means not in
 * a venue; leave_here is 1 when the car stays where it was left.
 */
public class CarObject
{
    private int id;

    private String name;

    private String number;

    private String description;

    private String photo_url;

    private String photo_landscape_url;

    /**
     * in_mall is an int, so the -1 no-venue value is compared as a number. A key missing from the
     * reply leaves 0, not -1.
     */
    private int in_mall;

    private int leave_here;

    private double gps_latitude;

    private double gps_longitude;

    /**
     * x, y and z are stored as plain ints with no conversion. Absent keys leave them at 0.
     */
    private int x;

    private int y;

    private int z;

    /**
     * The JSON key user_id differs from the field name, so the annotation is needed. There is a
     * getter but no setter, so only parsing fills this field.
     */
    @SerializedName("user_id")
    private String userID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_landscape_url() {
        return photo_landscape_url;
    }

    public void setPhoto_landscape_url(String photo_landscape_url) {
        this.photo_landscape_url = photo_landscape_url;
    }

    public int getIn_mall() {
        return in_mall;
    }

    public void setIn_mall(int in_mall) {
        this.in_mall = in_mall;
    }

    public int getLeave_here() {
        return leave_here;
    }

    public void setLeave_here(int leave_here) {
        this.leave_here = leave_here;
    }

    public double getGps_latitude() {
        return gps_latitude;
    }

    public void setGps_latitude(double gps_latitude) {
        this.gps_latitude = gps_latitude;
    }

    public double getGps_longitude() {
        return gps_longitude;
    }

    public void setGps_longitude(double gps_longitude) {
        this.gps_longitude = gps_longitude;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Search list row of this car: the number is shown as the description line.
     */
    public SearchItem convertInstance() {
        // The item gets id, name, number, photo_url, in_mall and the GPS pair. It does not get
        // description, the landscape photo, leave_here, x, y, z or userID.
        SearchItem item = new SearchItem();
        item.id = id;
        item.name = name;
        // The plate number fills the row's description line, and the car's own description is
        // dropped.
        item.description = number;
        item.imageUrl = photo_url;
        item.inMallId = in_mall;
        // Marker values pass through unchanged. For example, a car with latitude -200 gives an
        // item with latitude -200, so whoever reads the item must still check for it.
        item.latitude = gps_latitude;
        item.longitude = gps_longitude;
        return item;
    }
}
