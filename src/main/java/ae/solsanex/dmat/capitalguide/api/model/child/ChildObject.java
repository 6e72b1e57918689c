package ae.solsanex.dmat.capitalguide.api.model.child;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;

/**
 * A child of the user as the server sends it; every value comes as text. A latitude of -200 means
 * no GPS position, in_mall -1 means not in a venue.
 */
public class ChildObject extends BaseResponse
{
    private String id;

    private String name;

    private String code;

    private String photo;

    private String photo_url;

    private String photo_landscape_url;

    private String in_mall;

    private String in_mall_time;

    private String gps_latitude;

    private String gps_longitude;

    private String x;

    private String y;

    private String z;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPhoto() {
        return photo;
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

    public String getIn_mall_time() {
        return in_mall_time;
    }

    public String getGps_latitude() {
        return gps_latitude;
    }

    public String getGps_longitude() {
        return gps_longitude;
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
}
