package ae.solsanex.dmat.capitalguide.objects;

/**
 * A GPS position of a friend or child (pk is its id) from the location socket.
 */
public class EndPointCoordinatesObject {
    private long pk;
    private String latitude;
    private String longitude;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
