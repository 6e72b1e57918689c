/*
 * Bridges the indoor positioning library to the app's event bus. setupIndoorsParams builds the
 * library with this object as both its interaction listener and its service callback, and the
 * library then calls the listener methods here. Once connected() fires, the object registers for
 * positions and broadcasts a start intent, and each non-null position is reposted as an
 * IndoorsLocationEvent tagged with the current venueId. A loaded building and an error both
 * surface as IndoorsBuildingLoadedEvent, flagged false or true. finishListening undoes this by
 * broadcasting a stop intent, detaching, cancelling downloads and dropping the instance.
 */
package ae.solsanex.dmat.capitalguide.navigation.maps.indoors;

import ae.solsanex.dmat.capitalguide.Manifest;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorsBuildingLoadedEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorsLeftBuildingEvent;
import ae.solsanex.dmat.capitalguide.events.location.indoors.IndoorsLocationEvent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

import java.util.List;

import javax.inject.Singleton;

/**
 * Singleton scope means indoors, venueId and startCalled describe one shared session for every
 * caller.
 */
@Singleton
public class IndoorsMapLocationProvider implements IndoorsLocationListener, IndoorsServiceCallback {

    /**
     * Broadcast by finishListening only to receivers holding the beacon-scan permission;
     * STAR_CONNECT_TO_SCANNER_BLE is sent the same way from connected().
     */
    public static final String STOP_CONNECT_TO_SCANNER_BLE = "STOP_CONNECT_TO_SCANNER_BLE";
    public static final String STAR_CONNECT_TO_SCANNER_BLE = "STAR_CONNECT_TO_SCANNER_BLE";
    private static final String TAG = "IndoorsMapLocation";
    /**
     * Set by setupIndoorsParams and read in connected(), so setup must run before the service
     * reports a connection.
     */
    Context context;
    /**
     * Null until setupIndoorsParams and again after finishListening; each method that uses it
     * checks for null first.
     */
    private Indoors indoors;
    private long venueId;
    private long buildingId;
    /**
     * True from setupIndoorsParams until finishListening, exposed through isStartCalled.
     */
    private boolean startCalled;

    @Override
    public void loadingBuilding(final LoadingBuildingStatus loadingBuildingStatus) {
    }

    public long getVenueId() {
        return venueId;
    }

    @Override
    public void buildingLoaded(Building building) {
        BusProvider.getInstance().post(new IndoorsBuildingLoadedEvent(false));
    }

    @Override
    public void leftBuilding(Building building) {
        BusProvider.getInstance().post(new IndoorsLeftBuildingEvent());
    }

    @Override
    public void buildingReleased(Building building) {
    }

    @Override
    public void positionUpdated(final Coordinate coordinate, int i) {

        // A null coordinate is dropped, so subscribers never get an event without x, y and z.
        if (coordinate == null) {
            return;
        }

        // venueId is read when the event is built, so it reflects the latest setup, or -1 after
        // finishListening.
        IndoorsLocationEvent event = new IndoorsLocationEvent( coordinate.x, coordinate.y,
                coordinate.z, venueId);

        BusProvider.getInstance().post(event);

    }

    @Override
    public void orientationUpdated(float v) {

    }

    @Override
    public void changedFloor(final int newFloor, final String newZone) {
    }

    @Override
    public void enteredZones(List<Zone> list) {
    }

    @Override
    public void buildingLoadingCanceled() {
    }

    @Override
    public void connected() {
        // Positions are registered only after the service connects; inForeground repeats the
        // registration after inBackGround removed it.
        if (indoors != null) {
            indoors.registerLocationListener(this);
            context.sendBroadcast(new Intent(STAR_CONNECT_TO_SCANNER_BLE), Manifest.permission.BEACON_SCAN);
        }
    }

    public void inForeground() {

        if (indoors != null) {
            indoors.registerLocationListener(this);
        }

    }

    public void inBackGround() {
        if (indoors != null) {
            indoors.removeLocationListener(this);

        }
    }

    @Override
    public void onError(IndoorsException e) {
        e.printStackTrace();
        Log.i(TAG, "onError " + e.toString());
        // The true flag reports failure on the same event type a successful load uses, so waiting
        // subscribers are told either way.
        BusProvider.getInstance().post(new IndoorsBuildingLoadedEvent(true));

    }

    /**
     * Builds the Indoors instance for the given building and starts listening for the venue.
     */
    public void setupIndoorsParams(Context context, String apiKey, Long buildingId, long venueId) {
        Log.i(TAG, "Start Indoors listen for venue " + venueId);
        this.context = context;
        Crashlytics.log(1, TAG, "setupIndoorsParams building" + buildingId + "venue" + venueId);

        // Set before the library is built, so isStartCalled reads true even if building then
        // throws.
        startCalled = true;

        this.buildingId = buildingId;
        this.venueId = venueId;

        IndoorsFactory.Builder indoorsBuilder = new IndoorsFactory.Builder();
        indoorsBuilder.setContext(context);
        indoorsBuilder.setApiKey(apiKey);
        indoorsBuilder.setBuildingId(buildingId);
        indoorsBuilder.setUserInteractionListener(this);
        indoorsBuilder.setPassiveServiceCallback(this);

        // The builder's result is not kept; the instance is then fetched from the factory's
        // getInstance.
        indoorsBuilder.build();
        indoors = IndoorsFactory.getInstance();


    }

    public void finishListening(Context context) {
        // Sent even when indoors is already null, so a second call broadcasts again.
        context.sendBroadcast(new Intent(STOP_CONNECT_TO_SCANNER_BLE), Manifest.permission.BEACON_SCAN);
        Log.i(TAG, "Finish indoors listen");
        startCalled = false;
        if (indoors != null) {
            venueId = -1;

            indoors.removeLocationListener(this);

            // Cancel failures are only printed, so teardown always continues to clearing the
            // instance.
            try {
                indoors.cancelBuildingDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With the reference gone, connected, inForeground and inBackGround do nothing until
            // setupIndoorsParams runs again.
            indoors = null;

        }
    }

    public boolean isStartCalled() {
        return startCalled;

    }
}
