/*
 * Location helpers built around the stored state in PreferencesManager. They check whether device
 * location is switched on and ask ServiceNotification, through an intent command, to show an
 * enable-location notification. saveLastLocation stores each new fix and, when the stored GPS date
 * is stale or the fix moved more than 500 m, reverse-geocodes it on a background thread to a
 * first-level administrative area. When that area changes, it saves the area and starts
 * MainSyncService if a user token exists. Other methods format an address string and check stored
 * venue and indoor position values.
 */
package ae.solsanex.dmat.capitalguide.util;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.APIConstants;
import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.googleApi.GeocodeResponse;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.services.ServiceNotification;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * Helper class for operations with location
 */
public class LocationUtil {

    private static final String TAG = "LocationUtil";

    /**
     * 60 * 1000 * 10 = 600000 ms, ten minutes, compared against the time elapsed since the stored
     * GPS date.
     */
    public static final int GPS_CACHE_TIME = 60 * 1000 * 10;
    /**
     * Meters; saveLastLocation looks up the area again when a new fix is farther than this from
     * the previously stored fix.
     */
    private static final int DISTANCE_IN_METERS_OLD_AREA = 500;

    /**
     * Gets whether the location setting is enabled on the device
     *
     * @param context - activity context
     * @return true if the location setting is enabled
     */
    public static boolean checkLocationSettingsEnabled(Context context) {
        boolean isLocationEnabled;
        // From KitKat on, the integer LOCATION_MODE setting decides; older releases use the
        // comma-separated allowed-providers string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                // If the setting is missing, the exception is caught and locationMode stays 0,
                // which equals LOCATION_MODE_OFF, so the method reports disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // A null or empty providers string means no provider is allowed.
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isLocationEnabled;
    }

    /**
     * Gets whether the location setting is enabled on the device
     *
     * @param context - activity context
     * @return true if the location setting is enabled
     */
    public static boolean checkLocationEnabled(Context context) {
        return checkLocationSettingsEnabled(context);
    }


    /**
     * Show enable location dialog
     *
     * @param context
     */
    public static void showDialogEnableLocation(Context context) {
        Log.i(TAG, "showDialogEnableLocation: ");
        Intent intent = new Intent(context, ServiceNotification.class);
        // The "details" extra is added only when the stored GPS date is older than GPS_CACHE_TIME;
        // otherwise the intent carries just the command.
        intent.putExtra("key_command", 104);
        if (checkIsOldGpsAreaLocation(context)) {
            intent.putExtra("details", 105);
        }
        context.startService(intent);
    }

    /**
     * Get whether the last saved gps location is older than the cache time
     *
     * @param context
     * @return true if the last gps location is old
     */
    public static boolean checkIsOldGpsAreaLocation(Context context) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastDateGpsLocation = PreferencesManager.getLastGpsLocationDate(context);
        // Strict comparison: with current 1,000,000 and stored 300,000 the gap is 700,000 >
        // 600,000, so the fix is old; a gap of exactly 600,000 is not old.
        return currentTime - lastDateGpsLocation > GPS_CACHE_TIME;
    }

    /**
     * Save last gps location
     *
     * @param context
     * @param location
     */
    public static void saveLastLocation(final Context context, final Location location) {
        if (location != null) {
            // The previous coordinates must be read before setLastGpsLocation overwrites them, or
            // the distance below would compare the new fix with itself.
            float locationLatitude = PreferencesManager.getLastLatitude(context);
            float locationLongitude = PreferencesManager.getLastLongitude(context);

            PreferencesManager.setLastGpsLocation(
                    context,
                    (float) location.getLatitude(),
                    (float) location.getLongitude());

            // Previous coordinates come back as floats and distanceInM truncates to whole meters.
            double distanceInMeter = MathUtil.distanceInM(
                    locationLatitude, locationLongitude,
                    location.getLatitude(), location.getLongitude());

            // Either condition triggers a lookup; for example, a move of 501 m qualifies and 500 m
            // does not.
            if (checkIsOldGpsAreaLocation(context) || distanceInMeter > DISTANCE_IN_METERS_OLD_AREA) {
                // getGeoArea blocks on Geocoder and on a network call, so it runs off the calling
                // thread; each qualifying call starts its own thread.
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        String geoArea = getGeoArea(context, location);
                        // Area and location date are saved only for a non-null area that differs
                        // from the last saved one, so staying in the same area does not start the
                        // sync service.
                        if (geoArea != null &&
                                !geoArea.equals(PreferencesManager.getLastSavedArea(context))) {
                            PreferencesManager.saveLastArea(context, geoArea);
                            PreferencesManager.setLastLocationDate(context, Calendar.getInstance().getTimeInMillis());

                            // Start service
                            if (!TextUtils.isEmpty(PreferencesManager.getUserToken(context))) {
                                Intent intent = new Intent(context, MainSyncService.class);
                                intent.putExtra("key_command", 101);
                                context.startService(intent);
                            }
                        }
                    }
                }.start();
            }
        }
     }

    /**
     * Get geo area (administrative area of the location)
     *
     * @param context  - application context
     * @param location - location for get geo area
     * @return - string representation of geo area
     */
    public static String getGeoArea(Context context, Location location) {
        String area = null;
        List<Address> addresses = null;
        // Locale.US fixes the language of the returned names regardless of the device locale.
        Geocoder geocoder = new Geocoder(context, Locale.US);
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (IOException ex) {
            // An IOException leaves addresses null, which sends the lookup to the web geocoding
            // request below.
            Log.e("ERROR:", ex.getMessage());
            Log.getStackTraceString(ex);
            ex.printStackTrace();
        }

        // Errors from the web request are turned into an empty GeocodeResponse, so
        // toBlocking().single() returns a value instead of throwing.
        if (addresses == null || addresses.isEmpty()) {
            // Get address by google map api
            GeocodeResponse geocodeResponse = new RestClient(APIConstants.buildGoogleApiUrl()).getApiService()
                    .getGeocode(location.getLatitude() + "," + location.getLongitude(), context.getString(R.string.direction_key))
                    .onErrorResumeNext(throwable -> {
                        throwable.printStackTrace();
                        return Observable.just(new GeocodeResponse());
                    }).toBlocking().single();

            if (geocodeResponse != null
                    && geocodeResponse.getResult() != null
                    && !geocodeResponse.getResult().isEmpty()) {
                for (GeocodeResponse.ResponseResult.AddressComponent addressComponent : geocodeResponse
                        .getResult().get(0)
                        .getAddressComponent()) {
                    // Only the first result is scanned; the long name of its first component typed
                    // administrative_area_level_1 becomes the area, else area stays null.
                    if (addressComponent.getTypes().contains("administrative_area_level_1")) {
                        area = addressComponent.getLongName();
                        break;
                    }
                }
            }
        } else {
            // getMaxAddressLineIndex is -1 when the address has no lines, in which case area stays
            // null even if an admin area exists.
            if (addresses.get(0).getMaxAddressLineIndex() != -1) {
                // get name area from address list
                area = addresses.get(0).getAdminArea();
            }
        }

        return area;
    }

    /**
     * Get address text representation
     *
     * @param context            - application context
     * @param androidAppLatitude
     * @param androidAppLongtude
     * @return String
     */
    public static String getAddressByGpsLocation(Context context, double androidAppLatitude, double androidAppLongtude) {
        String addressTxt = null;

        // A coordinate equal to -200, outside valid latitude and longitude ranges, skips geocoding
        // and returns null.
        if (androidAppLatitude != -200 && androidAppLongtude != -200) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addressList = geocoder.getFromLocation(androidAppLatitude, androidAppLongtude, 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    StringBuilder sb = new StringBuilder();
                    // Joins every address line from 0 to the max index plus the country, each
                    // separated by a space: lines "A" and "B" with country "C" give "A B C".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i)).append(Constants.SPACE_STRING);
                    }
                    sb.append(address.getCountryName());
                    addressTxt = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return addressTxt;
    }

    /**
     * Is user in venue by indoor
     *
     * @param inVenue     - geo square id
     * @param inVenueTime
     * @return true if the venue was set within the last five minutes
     */
    public static boolean isUserInVenue(String inVenue, long inVenueTime) {

        // A blank venue id or a non-positive time gives false; an entry exactly 300000 ms old is
        // still in the venue, one 300001 ms old is not.
        return inVenue != null && !inVenue.isEmpty() &&
                inVenueTime > 0 &&
                ((TimeUtil.currentTimeInMillSeconds() - inVenueTime) <= Constants.FIVE_MINUTES_MILLISECONDS);

    }

    /**
     * True only when the stored venue id equals endPointMallId and stored x and y are not -1 and z
     * is not -9999.
     */
    public static boolean isCurrentLocationInVenue(Context context, long endPointMallId) {
        boolean locationAvailable = false;
        long mallId = PreferencesManager.getIndoorLocationVenue(context);
        long x = PreferencesManager.getIndoorLocationX(context);
        long y = PreferencesManager.getIndoorLocationY(context);
        long z = PreferencesManager.getIndoorLocationZ(context);

        if (x != -1 && y != -1 && z != -9999 && endPointMallId == mallId) {
            locationAvailable = true;
        }

        return locationAvailable;
    }
}
