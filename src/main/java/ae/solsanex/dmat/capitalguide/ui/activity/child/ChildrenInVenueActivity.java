/*
 * Shows a list of children in a venue, with a search box that filters as the user types. onCreate
 * creates an OnlineChildrenListPresenter, makes this activity its view and starts loading. From
 * then on the presenter drives the screen through the IListView callbacks: it sets the adapter,
 * switches between the list and the empty view, and shows progress, errors and messages. Row taps
 * and search text are sent back to the presenter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.child.presenter.OnlineChildrenListPresenter;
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

public class ChildrenInVenueActivity extends VenueWithMenuActivity implements IListView {

    @BindView(R.id.venue_online_objects_list_view)
    ListView dataListView;
    @BindView(R.id.venue_object_no_data_view)
    EmptyListView emptyListView;
    /**
     * Returned by ButterKnife.bind; onDestroy uses it to clear the bound fields.
     */
    private Unbinder unbinder;
    private IListPresenter childListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_venue_online_objects_list);
        unbinder = ButterKnife.bind(this, rootView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_children));
        }
        // The description is set to empty so only the title shows when the list has no rows.
        emptyListView.setTitleTextView(getString(R.string.no_childs_in_venue_title));
        emptyListView.setDescriptionText("");
        childListPresenter = new OnlineChildrenListPresenter();
        childListPresenter.setView(this);
        // Loading starts only here, so the list is not reloaded on resume.
        childListPresenter.loadData(this);
        setSelectedBackground(R.id.venue_menu_button);
    }

    @Override
    protected boolean hideNavigationMenu() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bound views and then detaches this activity from the presenter.
        unbinder.unbind();
        childListPresenter.unbindView();
    }

    /**
     * true shows the list and hides the empty view, and false does the opposite, so exactly one of
     * the two is visible.
     */
    protected final void showNoDataText(boolean listVisible) {
        emptyListView.setVisibility(listVisible ? View.GONE : View.VISIBLE);
        dataListView.setVisibility(listVisible ? View.VISIBLE : View.GONE);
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
    public void showProgressWithText(String tittle) {
        showProgress(tittle);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String errorMessage) {
        // The dialog title is a fixed English string, not a string resource.
        DialogUtil.getAlert(this, "Error", errorMessage).show();
    }

    @Override
    public void showMessage(String message) {
        DialogUtil.getAlert(this, "", message).show();
    }

    @Override
    public void showNoData() {
        showNoDataText(false);
    }

    @OnTouch(R.id.venue_online_objects_layout)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        // Returning true consumes the touch, so this method runs for every event of the gesture
        // and hides the keyboard each time.
        return true;
    }

    @OnItemClick(R.id.venue_online_objects_list_view)
    public void onItemClick(int position) {
        // Only the row position reaches the presenter.
        childListPresenter.onItemListClicked(position);
    }

    @Override
    public LoaderManager getLoaderManagerObject() {
        return getSupportLoaderManager();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Search runs on each text change, including a change to empty text, so submitting needs
        // no separate search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks submit as handled, so the SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                childListPresenter.searchStart(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item is reported as handled with no further action; all other items
                // go to the superclass.
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

}
