/*
 * Drives the car screens under Robolectric against stub servers. Cars are written into the stub
 * store with car() and reach the app through a venue sync and a profile sync. Each screen is then
 * built from the intent the one before it started. setUp signs in one user, grants location
 * permission and selects venue 1, and tearDown drains the main looper before the servers stop. The
 * tests check which cars a venue lists, what leaving the car here writes to the store with and
 * without an indoor fix, and the indoor and outdoor routes built to a parked car.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import static ae.solsanex.dmat.capitalguide.host.AppHost.setIndoorPosition;
import static ae.solsanex.dmat.capitalguide.host.AppHost.fix;
import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.awaitGlMap;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.renderFloor;
import static ae.solsanex.dmat.capitalguide.ui.activity.map.IndoorMapGlFloorTest.syncVenue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RouteStepObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.data.sync.ProfileSync;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.services.MainLocationService;
import ae.solsanex.dmat.capitalguide.services.MainSyncService;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.BaseGpsLocationActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.map.PresenterIndoorMap;
import ae.solsanex.dmat.capitalguide.ui.activity.map.VenueIndoorMapActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueActivity;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import stubs.server.Store;
import stubs.server.StubServers;

/** Cars in a venue, leaving the car at the current place, and the way back to it. */
@RunWith(RobolectricTestRunner.class)
public class CarPlacesTest {

    private Application app;
    /**
     * started fresh in every setUp and stopped in tearDown; its store is what the app syncs from
     * and saves to, so the assertions read cars back through it
     */
    private StubServers servers;
    /**
     * the signed-in owner; car() attaches every new car to this user's id
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
        // granted so the location screens can read positions; the permission test takes them away
        // again
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferencesManager.saveCurrentSelectedVenueId(app, "1");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        // stopped only after the looper has run, so the work idle() releases still finds the stub
        // servers up
        AppHost.stopServers(servers);
    }

    @Test
    public void theVenueListsOnlyTheCarsParkedInItAndARowOpensTheCar() throws Exception {
        // parked in the venue (inMall 1, at 150, 300); the Coupe below has inMall -1 and only a
        // GPS place, so the list must hold the Sedan alone
        Store.Car parked = car("Sedan", 1, 150, 300, -200, -200);
        car("Coupe", -1, -1, -1, 24.4620, 54.3950);
        // the venue has to be synced already, because the venue screen is started with the
        // NOT_RELOAD_FLOORS extra
        syncVenue(app, 1);

        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class,
                new Intent(app, VenueActivity.class).putExtra(VenueActivity.NOT_RELOAD_FLOORS, "1")).setup().get();
        venue.findViewById(R.id.venue_module_mycar_button).performClick();
        // started(venue) is the intent the My car button started, so the list gets the extras the
        // venue screen passed
        CarsInVenueActivity cars = Robolectric.buildActivity(CarsInVenueActivity.class, started(venue)).setup().get();
        // the cars reach the list only through the profile sync the list asks MainSyncService for,
        // and that service is run by hand here
        runStartedProfileSync();
        ListView rows = cars.findViewById(R.id.venue_online_objects_list_view);
        // the sync and the list refresh are asynchronous, so the test waits for the row instead of
        // checking at once
        waitFor(() -> rows.getCount() == 1);
        assertEquals("Sedan", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.item_list_title_text)).getText().toString());

        // a click on row 0 with a null view; the list must then start the car screen for the
        // Sedan's id
        rows.performItemClick(null, 0, 0);
        Intent opened = started(cars);
        assertEquals(CarViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(parked.id, opened.getIntExtra(CarViewActivity.EXTRA_CAR_ID_KEY, 0));
        // the default here is true, so the check fails unless the list sets the extra to false
        // explicitly
        assertFalse(opened.getBooleanExtra(CarViewActivity.MAIN_MENU_MODE_EXTRA_KEY, true));
    }

    @Test
    public void leaveHereStoresTheIndoorFixOrWithoutOneTheGpsPlaceAfterAsking() throws Exception {
        // not parked yet: inMall -1, x and y -1, and z -9999 from car()
        Store.Car car = car("Sedan", -1, -1, -1, -200, -200);
        syncVenueAndCars();
        // the GPS place is saved along with the indoor fix, and it becomes the only place once the
        // fix is gone
        PreferencesManager.setLastGpsLocation(app, 24.4539f, 54.3773f);
        // indoor fix at (150, 300) on floor 0, which the first save must copy into the car
        setIndoorPosition(app, 150, 300, 0);

        // opened with main menu mode on, unlike openCar, which turns it off
        CarViewActivity view = Robolectric.buildActivity(CarViewActivity.class, new Intent(app, CarViewActivity.class)
                .putExtra(CarViewActivity.EXTRA_CAR_ID_KEY, (int) car.id)
                .putExtra(CarViewActivity.MAIN_MENU_MODE_EXTRA_KEY, true)).setup().get();
        // waits for the car to load, recognised by the number "A 1" that car() gives every car
        waitFor(() -> "A 1".equals(((InputLayout) view.findViewById(R.id.car_profile_number_input_layout)).getText()));
        view.findViewById(R.id.car_profile_floating_action_menu).findViewById(R.id.first_fab).performClick();
        CarEditLocationActivity edit = Robolectric.buildActivity(CarEditLocationActivity.class, started(view)).setup().get();
        TextView saved = edit.findViewById(R.id.edit_car_location_status_text);
        // before any save the status reads location_not_saved, since the car has no place yet
        waitFor(() -> app.getString(R.string.location_not_saved).contentEquals(saved.getText()));

        edit.findViewById(R.id.edit_car_save_location).performClick();
        // the save reaches the store asynchronously; inMall turning to 1 shows that it arrived
        waitFor(() -> servers.store().car(car.id).inMall == 1);
        Store.Car stored = servers.store().car(car.id);
        assertEquals(150, stored.x);
        assertEquals(300, stored.y);
        assertEquals(0, stored.z);
        // the float passed to setLastGpsLocation is not exactly 24.4539 as a double, hence the
        // 1e-4 tolerance
        assertEquals(24.4539, stored.gpsLat, 1e-4);
        // the status is the location_saved_in_venue text followed by a space and the venue's name
        waitFor(() -> (app.getString(R.string.location_saved_in_venue) + " Capital Demo Mall").contentEquals(saved.getText()));

        // The indoor fix is lost: the app asks, and "yes" keeps the GPS place only.
        PreferencesManager.clearLastKnownIndoorLocationData(app);
        edit.findViewById(R.id.edit_car_save_location).performClick();
        // without an indoor fix the save asks first, and the latest dialog is that question
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // inMall -1 marks the GPS-only save, and x drops back to -1
        waitFor(() -> servers.store().car(car.id).inMall == -1);
        stored = servers.store().car(car.id);
        assertEquals(-1, stored.x);
        assertEquals(24.4539, stored.gpsLat, 1e-4);
        assertEquals(54.3773, stored.gpsLng, 1e-4);
        // the status prints the floats widened to double with "%s, %s", so the expected text is
        // built the same way rather than written as 24.4539, 54.3773
        waitFor(() -> String.format("%s, %s", (double) 24.4539f, (double) 54.3773f).contentEquals(saved.getText()));
    }

    @Test
    public void theLeaveHereScreenOpensWithoutLocationPermission() throws Exception {
        // takes back what setUp granted; the screen must still open and show the unsaved status
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.Car car = car("Sedan", -1, -1, -1, -200, -200);
        syncVenueAndCars();
        // opened directly with its own car-id extra instead of through the car screen
        CarEditLocationActivity edit = Robolectric.buildActivity(CarEditLocationActivity.class, new Intent(app, CarEditLocationActivity.class)
                .putExtra(CarEditLocationActivity.CAR_ID_EXTRA_KEY, (int) car.id)).setup().get();
        TextView saved = edit.findViewById(R.id.edit_car_location_status_text);
        waitFor(() -> app.getString(R.string.location_not_saved).contentEquals(saved.getText()));
    }

    @Test
    public void goToACarParkedIndoorsBuildsTheIndoorRouteToIt() throws Exception {
        // parked indoors at (150, 300); car() sets z to 0 for inMall 1
        Store.Car car = car("Sedan", 1, 150, 300, -200, -200);
        syncVenueAndCars();
        // the user stands at (700, 300) on floor 0, so the route runs from x 700 to the car's x
        // 150
        setIndoorPosition(app, 700, 300, 0);

        // openCar has already pressed go-to, so started(view) is the indoor map's intent
        CarViewActivity view = openCar(car);
        VenueIndoorMapActivity map = Robolectric.buildActivity(VenueIndoorMapActivity.class, started(view)).setup().get();
        // the floor is rendered once the GL map is up, before the route button is pressed
        renderFloor(awaitGlMap(map));
        map.findViewById(R.id.venue_map_route_button).performClick();
        // the presenter is a private field, so it is read by reflection to look at the route
        PresenterIndoorMap presenter = ReflectionHelpers.getField(map, "presenter");
        waitFor(presenter::isRouteSetup);
        List<RouteStepObject> steps = presenter.getCurrentRouteStepForSelectedLevel();
        // the first step sits at the user's x and the last at the car's, each within 0.5
        assertEquals(700, steps.get(0).getPx(), 0.5);
        assertEquals(150, steps.get(steps.size() - 1).getPx(), 0.5);
    }

    @Test
    public void goToACarParkedByGpsBuildsTheOutdoorRouteToIt() throws Exception {
        // a GPS-only car at 24.4620, 54.3950
        Store.Car car = car("Sedan", -1, -1, -1, 24.4620, 54.3950);
        syncVenueAndCars();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // the location service runs through this whole test so device fixes reach the outdoor
        // screen; it is destroyed at the end
        ServiceController<MainLocationService> locationService = Robolectric.buildService(MainLocationService.class).create().startCommand(0, 1);

        CarViewActivity view = openCar(car);
        BaseGpsLocationActivity outdoor = Robolectric.buildActivity(BaseGpsLocationActivity.class, started(view)).setup().get();
        // a one-element array lets the async map callback hand the map out of the lambda
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) outdoor.getSupportFragmentManager().findFragmentById(R.id.friend_gps_location_map_fragment_map))
                .getMapAsync(m -> map[0] = m);
        // both the map and a device fix at 24.4700, 54.3773 must be in place before the route
        // button is pressed
        waitFor(() -> map[0] != null && fix(app, 24.4700, 54.3773));
        outdoor.findViewById(R.id.build_route_button).findViewById(R.id.main_fab).performClick();
        // the route appears as a polyline on the map
        waitFor(() -> !map[0].getPolylines().isEmpty());
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        // the route ends at the car, so the last point of the first polyline has the car's
        // latitude
        assertEquals(24.4620, line.get(line.size() - 1).latitude, 1e-4);
        // destroyed here because the class's tearDown does not stop it
        locationService.destroy();
    }


    /** The car's screen as the venue's car list opens it; its go-to button once the car is loaded. */
    private CarViewActivity openCar(Store.Car car) throws InterruptedException {
        // main menu mode is off, matching what the venue's car list sets
        CarViewActivity view = Robolectric.buildActivity(CarViewActivity.class, new Intent(app, CarViewActivity.class)
                .putExtra(CarViewActivity.EXTRA_CAR_ID_KEY, (int) car.id)
                .putExtra(CarViewActivity.MAIN_MENU_MODE_EXTRA_KEY, false)).setup().get();
        // the number "A 1" from car() shows once the car is loaded, and the go-to button is
        // pressed only after that
        waitFor(() -> "A 1".equals(((InputLayout) view.findViewById(R.id.car_profile_number_input_layout)).getText()));
        // the go-to button starts the next screen; the caller builds it from started(view)
        view.findViewById(R.id.car_profile_go_to_button).performClick();
        return view;
    }

    /** The venue and the cars' profile section, as the venue screen and the car list sync them. */
    private void syncVenueAndCars() throws Exception {
        syncVenue(app, 1);
        // blocks until the profile sync emits its last item, so the cars are in the app before any
        // screen reads them
        new ProfileSync(app).getObserverSync(0).toBlocking().last();
    }

    /** Runs the profile sync the list started, as Android would run the started service. */
    private void runStartedProfileSync() {
        Intent started;
        do {
            // every call takes the next started service off Robolectric's queue, so any earlier
            // intents are dropped on the way
            started = shadowOf(app).getNextStartedService();
        } while (started.getIntExtra(MainSyncService.KEY_COMMAND, -1) != MainSyncService.COMMAND_SYNC_PROFILE);
        // runs the service with the intent the list started, so it gets that intent's command and
        // extras
        Robolectric.buildService(MainSyncService.class, started).create().startCommand(0, 1);
    }

    private Store.Car car(String name, int inMall, int x, int y, double lat, double lng) {
        // a new car owned by alice; its fields are set on the object newCar returns, before any
        // sync reads it
        Store.Car c = servers.store().newCar(alice.id);
        c.name = name;
        // every car gets the number "A 1", which the car screens wait for as the sign that the car
        // has loaded
        c.number = "A 1";
        c.inMall = inMall;
        c.x = x;
        c.y = y;
        // z is -9999 for a car outside the venue (inMall -1) and floor 0 otherwise
        c.z = inMall == -1 ? -9999 : 0;
        c.gpsLat = lat;
        c.gpsLng = lng;
        return c;
    }

}
