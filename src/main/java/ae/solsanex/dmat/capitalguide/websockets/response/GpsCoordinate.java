/*
 * Plain holder of a latitude and a longitude, read through getters.
 */
package ae.solsanex.dmat.capitalguide.websockets.response;

/**
 * A GPS position in degrees.
 */
public class GpsCoordinate {

    private double lat;

    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
