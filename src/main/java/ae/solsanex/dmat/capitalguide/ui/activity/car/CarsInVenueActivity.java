/*
 * Lists the cars in the current venue. onCreate binds the views, sets the empty-state text,
 * creates an OnlineCarsListPresenter, gives it this view and starts one load. The presenter then
 * drives the screen through setAdapter, showList, showNoData and the progress and message methods.
 * Search text changes are sent to the presenter on every keystroke, and list taps are sent by
 * position. The Unbinder kept from onCreate is what onDestroy uses to release the views.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.OnlineCarsListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

public class CarsInVenueActivity extends VenueWithMenuActivity implements IListView {

    @BindView(R.id.venue_online_objects_list_view)
    ListView dataListView;
    @BindView(R.id.venue_object_no_data_view)
    EmptyListView emptyListView;

    /**
     * Set in onCreate and used by the click, search and destroy callbacks, so none of them may run
     * before onCreate.
     */
    private IListPresenter listPresenter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View contentView = inflateLayoutResource(R.layout.activity_venue_online_objects_list);
        // The returned Unbinder is kept so onDestroy can clear the bound fields and listeners.
        unbinder = ButterKnife.bind(this, contentView);
        // getSupportActionBar returns null when the theme has no action bar, hence the guard.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_cars));
        }


        emptyListView.setTitleTextView(getString(R.string.no_cars_in_venue_title));
        // The empty state shows only its title; the description is set to "".
        emptyListView.setDescriptionText("");

        listPresenter = new OnlineCarsListPresenter();
        listPresenter.setView(this);

        // Data is loaded once here, not on resume, so the list is not reloaded when the activity
        // returns to the foreground.
        listPresenter.loadData(this);

        setSelectedBackground(R.id.venue_menu_button);

    }


    @OnTouch(R.id.venue_online_objects_layout)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    @OnItemClick(R.id.venue_online_objects_list_view)
    public void onItemClick(int position) {
        // The position is the adapter index of the tapped row; the presenter maps it to a car.
        listPresenter.onItemListClicked(position);
    }

    @Override
    public LoaderManager getLoaderManagerObject() {
        // Gives the presenter this activity's support LoaderManager, so its loaders follow this
        // activity's lifecycle.
        return getSupportLoaderManager();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected boolean hideNavigationMenu() {
        // Always false, so this screen always shows the navigation menu.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed with no action, because filtering already happens on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the box to "", is forwarded as a new search.
                listPresenter.searchStart(newText);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exactly one of the two views is visible: true shows the list, false shows the empty view.
     */
    protected final void showNoDataText(boolean isData) {
        emptyListView.setVisibility(isData ? View.GONE : View.VISIBLE);
        dataListView.setVisibility(isData ? View.VISIBLE : View.GONE);
    }
    @Override
    public void showList() {
        showNoDataText(true);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        dataListView.setAdapter(adapter);
    }

    @Override
    public void showProgressWithText(String message) {
        showProgress(message);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String message) {
        DialogUtil.getAlert(this, "Error", message).show();
    }

    @Override
    public void showMessage(String message) {
        DialogUtil.getAlert(this, "", message).show();
    }

    @Override
    public void showNoData() {
        showNoDataText(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isContinueDefaultProcessing;
        switch (item.getItemId()) {
            // The search item is reported as handled here so it is not passed to the superclass.
            case R.id.action_search:
                isContinueDefaultProcessing = true;
                break;
            default:
                isContinueDefaultProcessing = super.onOptionsItemSelected(item);
                break;
        }
        return isContinueDefaultProcessing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached from this view before the view bindings are cleared.
        listPresenter.unbindView();
        unbinder.unbind();
    }
}
