/*
 * Holds a friend's profile, privacy settings and last known position as Gson reads them, exposed
 * through getters only. Ids, venue, coordinates and positions all arrive as strings. The two
 * settings, location_access and profile_visible, are ints.
 */
package ae.solsanex.dmat.capitalguide.api.model.friends;

/**
 * A friend's profile and last known position, as in the profile sync. A latitude of -200 means no
 * GPS position, in_mall -1 means not in a venue.
 */
public class FriendObject
{
    private String id;

    private String first_name;

    private String last_name;

    private String email;

    private String phone_code;

    private String phone_value;

    private String photo_url;

    private String photo_landscape_url;

    /**
     * in_mall is text here, so the -1 no-venue value arrives as the string "-1" and must be
     * compared or parsed as text.
     */
    private String in_mall;

    private String x;

    private String y;

    private String z;

    /**
     * The GPS pair is text too, so -200 arrives as "-200". A missing key gives null.
     */
    private String gps_latitude;

    private String gps_longitude;

    /**
     * Missing settings keys leave these ints at 0.
     */
    private int location_access;

    private int profile_visible;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public String getPhone_value() {
        return phone_value;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getPhoto_landscape_url() {
        return photo_landscape_url;
    }

    public String getIn_mall() {
        return in_mall;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getZ() {
        return z;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
    }

    public int getLocation_access() {
        return location_access;
    }

    public int getProfile_visible() {
        return profile_visible;
    }
}
