/*
 * Shows the friends list for a venue screen, with a search box, and acts as the IListView that an
 * OnlineFriendsPresenter drives. onCreate inflates the layout, binds the views, sets the title and
 * empty-state text, then attaches the presenter and asks it to load. The presenter reports back
 * through the IListView callbacks: it sets the adapter, switches between the list and the empty
 * view, shows progress and shows dialogs. List clicks and each change to the search text are
 * passed to the presenter, and onDestroy releases the view bindings.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter.OnlineFriendsPresenter;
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

public class FriendsInVenueActivity extends VenueWithMenuActivity implements IListView {


    /**
     * These view fields are set by ButterKnife.bind in onCreate and set to null again by unbind in
     * onDestroy, so they can only be used between those two calls.
     */
    @BindView(R.id.venue_online_objects_list_view)
    ListView dataListView;
    @BindView(R.id.venue_object_no_data_view)
    EmptyListView emptyListView;

    private IListPresenter friendListPresenter;
    private Unbinder unbinder;

    @Override
    protected boolean hideNavigationMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflateLayoutResource(R.layout.activity_venue_online_objects_list);
        // Binding has to come after inflation because the views are looked up inside contentView;
        // the returned Unbinder is kept so onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this, contentView);

        // getSupportActionBar returns null when the theme has no action bar, so the title is set
        // only when one exists.
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.my_friends));
        }
        emptyListView.setTitleTextView(getString(R.string.no_friends__in_venue_title));
        // The description is left blank, so the empty state shows only its title.
        emptyListView.setDescriptionText("");

        friendListPresenter = new OnlineFriendsPresenter();
        // The view is attached before loadData so the presenter has this activity to report to
        // while it loads.
        friendListPresenter.setView(this);
        friendListPresenter.loadData(this);
        setSelectedBackground(R.id.venue_menu_button);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbind clears the bound fields and listeners, and a second call on the same Unbinder
        // throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Exactly one of the two views is visible: true shows the list and hides the empty view, and
     * false does the reverse.
     */
    protected final void showNoDataText(boolean isListShown) {
        emptyListView.setVisibility(isListShown ? View.GONE : View.VISIBLE);
        dataListView.setVisibility(isListShown ? View.VISIBLE : View.GONE);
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
    public void showProgressWithText(String txt) {
        showProgress(txt);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String error) {
        // Errors appear in a dialog titled "Error", while showMessage below uses the same dialog
        // with an empty title.
        DialogUtil.getAlert(this, "Error", error).show();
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
    public LoaderManager getLoaderManagerObject() {
        // The support LoaderManager is handed to the presenter so any loaders it starts are tied
        // to this activity.
        return getSupportLoaderManager();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnItemClick(R.id.venue_online_objects_list_view)
    public void onItemClick(int position) {
        // The position is the row index in the list, and the presenter maps it to its own data.
        friendListPresenter.onItemListClicked(position);
    }

    @OnTouch(R.id.venue_online_objects_layout)
    boolean onFreeSpaceTaped() {
        // Touching empty layout space closes the soft keyboard, and returning true consumes the
        // touch.
        hideSoftKeyboard();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more because filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit goes to the presenter, including clearing the box to an empty string.
                friendListPresenter.searchStart(newText);
                return true;
            }

        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item's own selection is consumed here, and typing is handled by the
                // SearchView listener set up in onCreateOptionsMenu.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
