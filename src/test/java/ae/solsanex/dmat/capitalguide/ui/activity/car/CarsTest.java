/*
 * Covers the car list and the add/edit screen against stub servers. It adds, edits, searches and
 * deletes one car, and sends a save whose answer comes back after its screen is destroyed. It also
 * opens a car the server lacks for editing, submits an empty name, and makes a delete the server
 * refuses. Each screen is built from the intent the previous one started, and the store is read
 * through servers to see what reached the server. setUp signs in one user, and tearDown drains the
 * main looper before stopping the servers.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import static ae.solsanex.dmat.capitalguide.host.AppHost.started;
import static ae.solsanex.dmat.capitalguide.host.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.domain.car.CarDataManager;
import ae.solsanex.dmat.capitalguide.host.AppHost;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.EditableInputLayout;
import ae.solsanex.dmat.capitalguide.ui.views.textfields.InputLayout;
import stubs.server.Store;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    private Application app;
    private StubServers servers;
    /**
     * the owner whose cars in the store the tests inspect
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = AppHost.startServers(app);
        alice = AppHost.signIn(app, servers, "alice@example.com");
    }

    @After
    public void tearDown() {
        // runs what the test left queued, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.stopServers(servers);
    }

    @Test
    public void addEditSearchAndDeleteACar() throws Exception {
        // built without extras, as the plain car list
        CarListSearchActivity list = Robolectric.buildActivity(CarListSearchActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.profile_object_list);
        // the add button starts CarAddEditActivity, which the next line builds from that intent
        list.findViewById(R.id.floating_action_add_button).performClick();

        CarAddEditActivity add = Robolectric.buildActivity(CarAddEditActivity.class,
                started(list)).setup().get();
        text(add, R.id.add_car_name_layout).setText("Sedan");
        text(add, R.id.add_car_number_layout).setText("A 123");
        // the done menu item saves; the test waits for the screen to finish before reading the
        // store
        shadowOf(add).clickMenuItem(R.id.action_done);
        waitFor(add::isFinishing);
        // this user has only this car in the store, so index 0 is it
        Store.Car car = servers.store().carsOf(alice.id).get(0);
        assertEquals("A 123", car.number);
        // the list refreshes on its own after the add screen closes
        waitFor(() -> rows.getCount() == 1);

        rows.performItemClick(null, 0, 0);
        CarViewActivity view = Robolectric.buildActivity(CarViewActivity.class,
                started(list)).setup().get();
        waitFor(() -> "A 123".equals(((InputLayout) view.findViewById(R.id.car_profile_number_input_layout)).getText()));
        // the car screen's second fab starts the edit screen for the same car
        view.findViewById(R.id.car_profile_floating_action_menu).findViewById(R.id.second_fab).performClick();
        CarAddEditActivity editing = Robolectric.buildActivity(CarAddEditActivity.class,
                started(view)).setup().get();
        // the edit screen fills in the car asynchronously, so the name is replaced only once
        // "Sedan" shows
        waitFor(() -> "Sedan".equals(text(editing, R.id.add_car_name_layout).getText()));
        text(editing, R.id.add_car_name_layout).setText("Coupe");
        shadowOf(editing).clickMenuItem(R.id.action_done);
        waitFor(editing::isFinishing);
        assertEquals("Coupe", servers.store().car(car.id).name);

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.base_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "oup" matches the renamed "Coupe" as a substring; "xyz" matches nothing, and the empty
        // query brings the row back
        search.setQuery("oup", false);
        waitFor(() -> rows.getCount() == 1);
        search.setQuery("xyz", false);
        waitFor(() -> rows.getCount() == 0);
        search.setQuery("", false);
        waitFor(() -> rows.getCount() == 1);

        // pressed before the row's delete button, as the refused-delete test also does
        list.findViewById(R.id.second_fab).performClick();
        // getView builds a fresh row view for position 0; its delete button asks for confirmation
        // first
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getCount() == 0);
        // the stub store returns null for a car it no longer holds
        assertNull(servers.store().car(car.id));
    }

    @Test
    public void leavingTheScreenWhileASaveIsSentDropsItsAnswer() throws Exception {
        CarListSearchActivity list = Robolectric.buildActivity(CarListSearchActivity.class).setup().get();
        list.findViewById(R.id.floating_action_add_button).performClick();
        ActivityController<CarAddEditActivity> controller = Robolectric.buildActivity(CarAddEditActivity.class, started(list)).setup();
        text(controller.get(), R.id.add_car_name_layout).setText("Sedan");
        text(controller.get(), R.id.add_car_number_layout).setText("A 123");
        // the answer arrives after the screen has gone and must not reach its released views
        assertEquals(Collections.emptyList(), AppHost.crashesDuring(() -> {
            shadowOf(controller.get()).clickMenuItem(R.id.action_done);
            // the screen is destroyed right after the save is sent, before any answer can arrive
            controller.pause().stop().destroy();
            // up to 3000 for the server to store the car, which shows the save was handled
            AppHost.idleUntil(3000, () -> !servers.store().carsOf(alice.id).isEmpty());
            Thread.sleep(500);
            // the extra time and the idle let the late answer be delivered to the destroyed screen
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void aCarThatCannotBeLoadedClosesTheEditScreenInsteadOfAddingANewCar() throws Exception {
        // edit mode for car id 404, which this test never creates in the store
        Intent edit = new Intent(app, CarAddEditActivity.class)
                .putExtra(CarAddEditActivity.IS_EDIT_MODE_KEY, true)
                .putExtra(CarAddEditActivity.CAR_ID_KEY, 404);
        CarAddEditActivity editing = Robolectric.buildActivity(CarAddEditActivity.class, edit).setup().get();
        // waits for the failure dialog, recognised by a TextView as its view
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView);
        assertEquals(app.getString(R.string.car_load_failed),
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // dismissing the dialog must close the screen instead of turning it into an add
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(editing::isFinishing);
        // no car was created, so the failed load did not fall back to saving a new one
        assertTrue(servers.store().carsOf(alice.id).isEmpty());
    }

    @Test
    public void anEmptyNameIsRefusedWithItsMessage() {
        // no extras, so the screen is in add mode
        CarAddEditActivity add = Robolectric.buildActivity(CarAddEditActivity.class).setup().get();
        text(add, R.id.add_car_number_layout).setText("A 123");
        shadowOf(add).clickMenuItem(R.id.action_done);
        // the error sits on the TextInputLayout inside the EditableInputLayout
        TextInputLayout name = text(add, R.id.add_car_name_layout).findViewById(R.id.editable_layout_text_input_field);
        // checked right after the click, so the name is refused before any request is sent
        assertEquals(app.getString(R.string.car_title_required), name.getError());
        assertTrue(servers.store().carsOf(alice.id).isEmpty());
    }

    @Test
    public void aDeleteTheServerRefusesShowsItsError() throws Exception {
        CarListSearchActivity list = Robolectric.buildActivity(CarListSearchActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.profile_object_list);
        CarObject car = new CarObject();
        car.setName("Sedan");
        car.setNumber("A 1");
        // created through CarDataManager with two files named "none"; toBlocking().first() waits
        // for the created car
        car = new CarDataManager().add(app, car, new File[]{new File("none"), new File("none")}).toBlocking().first();
        // then removed from the store behind the app's back, so the server refuses the later
        // delete
        servers.store().removeCar(servers.store().car(car.getId()));
        // the list still shows the car, as the app kept it after the add
        waitFor(() -> rows.getCount() == 1);

        list.findViewById(R.id.second_fab).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_list_delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a second dialog takes the confirmation's place; that one carries the server's error
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the refused delete leaves the row in the list
        assertEquals(1, rows.getCount());
    }

    /**
     * the field wrappers on the add/edit screen are EditableInputLayouts, found by id
     */
    private static EditableInputLayout text(CarAddEditActivity activity, int id) {
        return activity.findViewById(id);
    }
}
