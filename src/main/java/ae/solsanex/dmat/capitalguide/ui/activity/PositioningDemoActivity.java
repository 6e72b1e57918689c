/*
 * Debug screen that shows the current indoor positioning state and toggles beacon scanning. While
 * resumed it is registered on the event bus. It asks for the state by posting
 * GetPositionStateEvent and redraws every label when a PositionStateChangeEvent arrives, mixing
 * values from the event with values read from PreferencesManager. It also holds a replay routine
 * that reads recorded locations from a file on a background thread, posts each one to the bus as
 * TestLocationChanged, and ends with a null location.
 */
package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.debug.GetPositionStateEvent;
import ae.solsanex.dmat.capitalguide.events.debug.PositionStateChangeEvent;
import ae.solsanex.dmat.capitalguide.navigation.LocationObject;
import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PositioningDemoActivity extends AppCompatActivity {

    @BindView(R.id.debug_positioning_type)
    TextView positionTypeText;
    @BindView(R.id.debug_positioning_atlas_floor_plan)
    TextView atlasFloorPlan;
    @BindView(R.id.debug_positioning_beacon_floor)
    TextView beaconFloorText;
    @BindView(R.id.debug_positioning_beacon_venue)
    TextView positioningVenueText;
    @BindView(R.id.debug_positioning_location_venue)
    TextView locationVenueText;
    @BindView(R.id.debug_positioning_location_z)
    TextView locationLevelText;
    @BindView(R.id.debug_positioning_location_coordinate)
    TextView coordinatesText;
    @BindView(R.id.debug_beacons_scan_switch)
    Switch beaconsScanSwitch;
    @BindView(R.id.debug_user_selected_venue)
    TextView userSelectedVenueText;

    /**
     * Divisor for the recorded delays in the replay. Integer division truncates, so a 5 ms delay
     * at speed 2 sleeps 2 ms.
     */
    int speed = 1;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_positioning_debug);
        ButterKnife.bind(this);
        // Binding has already attached the change listener, so if the stored value is true this
        // call fires it and saves the same value back.
        beaconsScanSwitch.setChecked(PreferencesManager.isBeaconScanEnabled(this));
    }

    @OnCheckedChanged(R.id.debug_beacons_scan_switch)
    void onCheckedNotification(boolean isChecked) {
        PreferencesManager.enableBeaconScan(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Registering before posting lets a reply posted in response reach onPositionStateChange.
        // onPause unregisters, so no updates arrive while the screen is hidden.
        BusProvider.getInstance().post(new GetPositionStateEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onPositionStateChange(PositionStateChangeEvent event) {
        // Each event part that is null shows UNDEFINED in place of its id and level or name.
        atlasFloorPlan.setText(event.getAtlasDetectedFloor() == null ? "UNDEFINED" :
                "id=" + event.getAtlasDetectedFloor().getFloorId() + " level=" + event.getAtlasDetectedFloor().getLevel());
        beaconFloorText.setText(event.getBeaconsDetectedFloorObject() == null ? "UNDEFINED" :
                "id=" + event.getBeaconsDetectedFloorObject().getFloorId() + " level=" + event.getBeaconsDetectedFloorObject().getLevel());
        positioningVenueText.setText(event.getBeaconsSelectedVenue() == null ? "UNDEFINED" :
                "id=" + event.getBeaconsSelectedVenue().getId() + " " + event.getBeaconsSelectedVenue().getName());
        String providerType = "UNDEFINED";
        // Any provider other than these two values, including null, leaves the label as UNDEFINED.
        if (event.getProvider() == IndoorManager.ProviderIndoor.INDOOR_ATLAS) {
            providerType = "Indoor Atlas";
        } else if (event.getProvider() == IndoorManager.ProviderIndoor.INDOORS) {
            providerType = "Indoors";
        }
        positionTypeText.setText(providerType);
        // Venue, level and x/y come from preferences rather than the event, so they show the last
        // stored values.
        locationVenueText.setText(String.valueOf(PreferencesManager.getIndoorLocationVenue(this)));
        locationLevelText.setText(String.valueOf(PreferencesManager.getIndoorLocationZ(this)));
        String coordinates = " x`=" + PreferencesManager.getIndoorLocationX(this) +
                " y=" + PreferencesManager.getIndoorLocationY(this);
        coordinatesText.setText(coordinates);
        // A null or empty stored venue shows Undefined.
        userSelectedVenueText.setText(TextUtils.isEmpty(PreferencesManager.getVenueForManualPosition(this)) ? "Undefined" :
                PreferencesManager.getVenueForManualPosition(this));
    }

    private void runTestCaseLocation(final File fileTestCase) {
        Observable<LocationObject> observable = Observable.create(new Observable.OnSubscribe<LocationObject>() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void call(Subscriber<? super LocationObject> subscriber) {
                String locationString;
                try (BufferedReader br = new BufferedReader(new FileReader(fileTestCase))) {
                    while ((locationString = br.readLine()) != null) {
                        // Each line is comma separated: fields 0 to 3 are the LocationObject
                        // constructor arguments, and field 4 is the pause in milliseconds before
                        // the location is emitted. For example, "1,2,3,4,500" at speed 1 waits 500
                        // ms, then emits LocationObject(1,2,3,4).
                        String[] split = locationString.split(",");
                        int delay = Integer.parseInt(split[4]);
                        Thread.sleep(delay / speed);
                        LocationObject location = new LocationObject(
                                Integer.parseInt(split[0]),
                                Integer.parseInt(split[1]),
                                Integer.parseInt(split[2]),
                                Integer.parseInt(split[3]));
                        subscriber.onNext(location);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }

                subscriber.onCompleted();
            }
        });

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocationObject>() {
                    @Override
                    public void onCompleted() {
                        BusProvider.getInstance().post(new TestLocationChanged(null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LocationObject location) {
                        BusProvider.getInstance().post(new TestLocationChanged(location));
                    }
                });
    }

    /**
     * Bus event carrying one replayed location, or null when the replay has finished.
     */
    public static class TestLocationChanged {
        public LocationObject locationObject;

        public TestLocationChanged(LocationObject locationObject) {
            this.locationObject = locationObject;
        }
    }
}
