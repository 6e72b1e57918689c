/*
 * Connects the IndoorAtlas SDK to the app's event bus, turning indoor positions into floor-plan
 * pixel events for a venue. setupIndoorAtlasParams stores the credentials and venue, creates the
 * location and resource managers only for a UUID-shaped key, and starts updates. Entering a
 * floor-plan region resets state, starts a five second trust timer and fetches the plan. The fetch
 * callback posts ENTER only if that region is still current. onLocationChanged posts pixel
 * positions only once a plan is loaded and trusted, exiting a region posts EXIT, and
 * stopPositioning tears the SDK managers down.
 */
package ae.solsanex.dmat.capitalguide.navigation.maps.indooratlas;

import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.location.indooratlas.IndoorAtlasLocationEvent;
import ae.solsanex.dmat.capitalguide.events.location.indooratlas.IndoorAtlasRegionChange;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.indooratlas.android.sdk.IALocation;
import com.indooratlas.android.sdk.IALocationListener;
import com.indooratlas.android.sdk.IALocationManager;
import com.indooratlas.android.sdk.IALocationRequest;
import com.indooratlas.android.sdk.IARegion;
import com.indooratlas.android.sdk.resources.IAFloorPlan;
import com.indooratlas.android.sdk.resources.IALatLng;
import com.indooratlas.android.sdk.resources.IAResourceManager;
import com.indooratlas.android.sdk.resources.IATask;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Singleton;

@Singleton
public class IndoorAtlasMapLocationProvider implements IALocationListener {

    private static final String TAG = "IndoorAtlasMapLocationProvider";

    private static final int FLOOR_PLAN_TRUST_TIME = 5000; // milliseconds after entering a region before the floor plan is trusted

    private IALocationManager mIALocationManager;
    private IAResourceManager mFloorPlanManager;
    private IATask<IAFloorPlan> mPendingAsyncResult;
    private String apiKey;
    private String apiSecret;
    private String forceSelectedFloorPlanId;

    /**
     * Region taken from incoming locations, separate from enteredRegion, which tracks region enter
     * and exit callbacks.
     */
    private IARegion region;
    private IAFloorPlan floorPlan;
    private IARegion enteredRegion;
    private long venueID;

    private Context context;
    Timer timerTrustFloorPlan;
    /**
     * Set to true from the Timer's background thread and read in onLocationChanged.
     */
    boolean isFloorTrusted;
    private boolean startCalled;

    private IARegion.Listener mRegionListener = new IARegion.Listener() {
        @Override
        public void onEnterRegion(final IARegion region) {

            // Entering any region drops the old plan and trust, so no positions are posted until a
            // new plan is fetched and trusted.
            floorPlan = null;
            enteredRegion = region;
            isFloorTrusted = false;

            Log.i("POS_TAG", "onEnterRegion " + region.toString());
            Crashlytics.log(Log.VERBOSE, TAG, "onEnterRegion:" + region);
            // Only floor-plan regions start the timer and the fetch; other region types just reset
            // the state above.
            if (region.getType() == IARegion.TYPE_FLOOR_PLAN) {

                startTimerTrustCurrentFloorPlan();
                final String id = region.getId();
                fetchFloorPlan(id);

            }
        }

        @Override
        public void onExitRegion(IARegion region) {

            Crashlytics.log(Log.VERBOSE, TAG, "onExitRegion:" + region);

            cancelTimerTrustFloorPlan();

            enteredRegion = null;
            Log.i("POS_TAG", "leaving floorPlan changed to " + region.toString());

            BusProvider.getInstance().post(new IndoorAtlasRegionChange(region.getId(), IndoorAtlasRegionChange.RegionState.EXIT, String.valueOf(venueID)));
            // The plan is cleared after EXIT is posted, which stops onLocationChanged from posting
            // positions.
            floorPlan = null;
        }
    };

    /**
     * Registers with the bus at construction; destroy is its counterpart and does not stop
     * positioning.
     */
    public IndoorAtlasMapLocationProvider(Context context) {
        this.context = context;
        BusProvider.getInstance().register(this);
    }

    private void startTimerTrustCurrentFloorPlan() {
        // Cancelling first keeps only one timer alive, so re-entering a region restarts the full
        // 5000 ms wait.
        cancelTimerTrustFloorPlan();
        timerTrustFloorPlan = new Timer();
        timerTrustFloorPlan.schedule(new TimerTask() {
            @Override
            public void run() {
                isFloorTrusted = true;
            }
        }, FLOOR_PLAN_TRUST_TIME);
    }

    /**
     * The flag is reset only when a timer exists; stopPositioning resets it again unconditionally.
     */
    private void cancelTimerTrustFloorPlan() {
        if (timerTrustFloorPlan != null) {
            timerTrustFloorPlan.cancel();
            isFloorTrusted = false;
        }
    }

    private void fetchFloorPlan(final String id) {
        // An older request is cancelled so a late reply from a previous region cannot overwrite
        // the current plan.
        cancelPendingNetworkCalls();
        mPendingAsyncResult = mFloorPlanManager.fetchFloorPlanWithId(id);
        if (mPendingAsyncResult != null) {

            // The callback runs on the main looper, so it sees enteredRegion as set by the region
            // listener.
            mPendingAsyncResult.setCallback(result -> {

                Log.i("POS_TAG", "fetch floor plan " + result.toString());

                if (result.isSuccess() && result.getResult() != null) {

                    // make sure the floor plan is still who we want to display
                    if (enteredRegion != null && enteredRegion.getId().equals(result.getResult().getId())) {
                        floorPlan = result.getResult();
                        if (floorPlan != null) {
                            BusProvider.getInstance().post(new IndoorAtlasRegionChange(floorPlan.getId(),
                                    IndoorAtlasRegionChange.RegionState.ENTER, String.valueOf(venueID)));
                        }
                    } else {
                        // When the region changed before the fetch finished, a location event with
                        // -1, -1 coordinates and the fetched plan id is posted instead of ENTER.
                        BusProvider.getInstance().post(new IndoorAtlasLocationEvent(-1, -1, result.getResult().getId(), venueID));
                    }
                }
            }, Looper.getMainLooper());
        }
    }

    public void destroy() {
        BusProvider.getInstance().unregister(this);
    }

    public void setupIndoorAtlasParams(Context context, String apiKey, String apiSecret, String floorPlanId, long venueID) {
        Crashlytics.log(Log.VERBOSE, TAG, "setupIndoorAtlasParams: venue:" + venueID + " floor:" + floorPlanId);

        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.venueID = venueID;
        this.forceSelectedFloorPlanId = floorPlanId;

        Log.i("POS_TAG", "setup atlas params floorPlanId=" + floorPlanId);

        // The key must look like a version 3 or 4 UUID; any other key creates no managers and does
        // not start positioning, so isStartCalled keeps its previous value.
        if (apiKey.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[34][0-9a-fA-F]{3}-[89ab][0-9a-fA-F]{3}-[0-9a-fA-F]{12}")) {

            Log.i("TAG", "Connecting with IndoorAtlas");

            Bundle extras = new Bundle();
            extras.putString(IALocationManager.EXTRA_API_KEY, apiKey);
            extras.putString(IALocationManager.EXTRA_API_SECRET, apiSecret);

            mIALocationManager = IALocationManager.create(context, extras);

            mFloorPlanManager = IAResourceManager.create(context, extras);

            // The forced floor plan is set before location updates are requested, so positioning
            // begins on that plan.
            if (!TextUtils.isEmpty(forceSelectedFloorPlanId)) {
                IALocation forcedLocation = IALocation.from(IARegion.floorPlan(forceSelectedFloorPlanId));
                mIALocationManager.setLocation(forcedLocation);
            }

            startPositioning();
        }
    }

    private void cancelPendingNetworkCalls() {
        if (mPendingAsyncResult != null && !mPendingAsyncResult.isCancelled()) {
            mPendingAsyncResult.cancel();
        }
    }

    /**
     * Clearing the credentials makes isStartedForVenue return false afterwards, even for the same
     * venue.
     */
    public void stopPositioning() {
        Crashlytics.log(Log.VERBOSE, TAG, "stopPositioning:");

        Log.i("POS_TAG", "Stop atlas positioning");
        startCalled = false;
        cancelTimerTrustFloorPlan();
        isFloorTrusted = false;
        apiKey = null;
        apiSecret = null;
        forceSelectedFloorPlanId = null;

        if (mIALocationManager!=null) {
            mIALocationManager.unregisterRegionListener(mRegionListener);
            mIALocationManager.removeLocationUpdates(this);
            mIALocationManager.destroy();
        }
    }

    /**
     * True only after startPositioning has run, while the credentials set in setup are still held,
     * and for the same venue id.
     */
    public boolean isStartedForVenue(long venueID) {
        return startCalled && !TextUtils.isEmpty(apiKey) && apiKey.equals(apiKey) && !TextUtils.isEmpty(apiSecret) && apiSecret.equals(apiSecret) && this.venueID == venueID;
    }

    /**
     * Requires mIALocationManager, which setupIndoorAtlasParams creates just before calling this.
     */
    private void startPositioning() {
        Log.i("POS_TAG", "Start atlas positioning");
        startCalled = true;
        isFloorTrusted = false;
        mIALocationManager.requestLocationUpdates(IALocationRequest.create(), this);
        mIALocationManager.registerRegionListener(mRegionListener);
    }

    @Override
    public void onLocationChanged(IALocation location) {

        // The stored region comes from the first location that carries one; after that it is
        // refreshed only by locations whose region has the same id.
        if (region == null
                || (location.getRegion() != null && region.getId().equals(location.getRegion().getId()))) {
            if (location.getRegion() != null) {
                region = location.getRegion();

                Crashlytics.log(Log.VERBOSE, TAG, "onLocationChanged region:" + location.getRegion() + " ServerLatLong:" + location.getLatitude() + "," + location.getLongitude());
            }
        }
        Log.i("POS_TAG", "onLocationChanged: " + location.getLatitude() + "," + location.getLongitude() + "," + location.getFloorLevel() + " accuracy=" + location.getAccuracy());

        // Example: a coordinate that maps to point (120.7, 45.2) is posted as (120, 45), because
        // the int casts truncate.
        if (floorPlan != null && isFloorTrusted) {
            IALatLng latLng = new IALatLng(location.getLatitude(), location.getLongitude());
            PointF point = floorPlan.coordinateToPoint(latLng);
            BusProvider.getInstance().post(new IndoorAtlasLocationEvent((int) point.x, (int) point.y, floorPlan.getId(), venueID));
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Crashlytics.log(Log.VERBOSE, TAG, "onStatusChanged - s:" + s + " i:" + i);
        Log.i("TAG", "StatusChanged s=" + s + " i=" + i);
    }

    public boolean isStartCalled() {
        return startCalled;
    }
}
