/*
 * Screen that lists children through a ChildListPresenter, which drives it via the IListView
 * callbacks by supplying the adapter and choosing between the list and the empty view. A floating
 * menu adds a child or enters edit mode; during edit mode, hiding the menu on scroll is turned off
 * and a done action appears to leave it. Search text is passed to the presenter on every change.
 * The rows are refreshed when the screen resumes and when an indoor location change event arrives.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.child;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.events.location.IndoorLocationChangedEvent;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.child.presenter.ChildListPresenter;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenu;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.OnScrollListener;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

public class ChildListSearchActivity extends BaseActivity implements IListView {

    @BindView(R.id.profile_object_no_data_view)
    EmptyListView emptyListView;
    @BindView(R.id.profile_object_list)
    ListView dataListView;
    @BindView(R.id.floating_action_menu)
    FloatingActionMenu floatingActionMenu;
    @BindView(R.id.floating_action_add_button)
    FloatingActionButton noDataAddFloatingButton;

    /**
     * Stored from onCreateOptionsMenu so showNoDataText can change its visibility without
     * rebuilding the menu; null until the menu is first created.
     */
    private MenuItem doneItem;
    private IListPresenter childListPresenter;
    private Unbinder unbinder;
    private OnScrollListener onScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflateLayoutResource(R.layout.activity_profile_object_list_search);

        unbinder = ButterKnife.bind(this, rootView);

        initFloatingActionMenu();

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.my_children));

        emptyListView.setTitleTextView(getString(R.string.no_childs_title));
        emptyListView.setDescriptionText(getString(R.string.no_childs_description));

        // The view must be set before loadData so the presenter's callbacks have a screen to
        // update.
        childListPresenter = new ChildListPresenter();
        childListPresenter.setView(this);
        childListPresenter.loadData(this);
        // The click handlers set in initFloatingActionMenu read this field only when clicked, by
        // which time it is assigned.
        onScrollListener = new OnScrollListener(floatingActionMenu, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        childListPresenter.unbindView();

        unbinder.unbind();
    }

    /**
     * Switches between two states: empty shows the no-data view and the single add button,
     * non-empty shows the list and the floating menu. Entering the empty state also leaves edit
     * mode, and the done item is hidden because the empty view is now visible.
     */
    protected final void showNoDataText(boolean needShow) {

        emptyListView.setVisibility(needShow ? View.VISIBLE : View.GONE);
        dataListView.setVisibility(needShow ? View.GONE : View.VISIBLE);
        noDataAddFloatingButton.setVisibility(needShow ? View.VISIBLE : View.GONE);
        floatingActionMenu.setVisibility(needShow ? View.GONE : View.VISIBLE);

        if (needShow) {
            childListPresenter.enableEditMode(false);
            if (doneItem != null)
                doneItem.setVisible(childListPresenter.editModeEnabled() && emptyListView.getVisibility() != View.VISIBLE);
        }

        if (childListPresenter.editModeEnabled() && needShow && childListPresenter.searchModeNotEnabled())
            invalidateOptionsMenu();
    }

    private void initFloatingActionMenu() {

        // Buttons are addressed by the tags first_button and second_button: the first adds an
        // item, the second enters edit mode.
        floatingActionMenu.setTintColor(R.color.fab_add_button, "first_button");
        floatingActionMenu.setTintColor(R.color.fab_delete_button, "second_button");

        floatingActionMenu.setOnClickListener(view -> {
            childListPresenter.addItem();
            floatingActionMenu.closeMenu();
        }, "first_button");

        // Entering edit mode hides the floating menu and stops scrolling from showing it again;
        // the done action in onOptionsItemSelected undoes both.
        floatingActionMenu.setOnClickListener(view -> {
            childListPresenter.enableEditMode(true);
            onScrollListener.enableMenuVisibilityChange(false);
            invalidateOptionsMenu();
            floatingActionMenu.closeMenu();
            floatingActionMenu.setVisibility(View.GONE);
        }, "second_button");
    }

    @Override
    public void showList() {
        showNoDataText(false);
    }

    @Override
    public void setAdapter(BaseAdapter baseAdapter) {
        // Each adapter set here is paired with the scroll listener that drives the floating menu.
        dataListView.setAdapter(baseAdapter);
        dataListView.setOnScrollListener(onScrollListener);
    }

    @Override
    public void showProgressWithText(String progressText) {
        showProgress(progressText);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String msg) {
        DialogUtil.getAlert(this, "Error", msg).show();
    }

    @Override
    public void showMessage(String msg) {
        DialogUtil.getAlert(this, "", msg).show();
    }

    @Override
    public void showNoData() {
        showNoDataText(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @OnTouch(R.id.profile_object_root_view)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    @OnClick(R.id.floating_action_add_button)
    void addCarsAction() {
        childListPresenter.addItem();
    }

    @OnItemClick(R.id.profile_object_list)
    public void onItemClick(int position) {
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
    protected void onResume() {
        super.onResume();

        // The adapter is cast to CursorAdapter here and in the event handler, so whatever the
        // presenter passes to setAdapter must be one; before any adapter is set nothing happens.
        if (dataListView.getAdapter() != null)
            ((CursorAdapter) dataListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Refreshes the rows on each indoor location change, with the same adapter check as onResume.
     */
    @Subscribe
    public void onReceiveLocationChangeInVenue(IndoorLocationChangedEvent event) {
        if (dataListView.getAdapter() != null)
            ((CursorAdapter) dataListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_done_menu, menu);

        // Every text change starts a presenter search, so submitting is simply consumed:
        // searchStart has already run for that text.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                childListPresenter.searchStart(newText);
                return true;
            }
        });

        doneItem = menu.findItem(R.id.action_done);
        // The done item appears only in edit mode with a non-empty list.
        doneItem.setVisible(childListPresenter.editModeEnabled() && emptyListView.getVisibility() != View.VISIBLE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_done:

                // Leaving edit mode reverses the second floating button: hiding the menu on scroll
                // is enabled again and the floating menu is shown.
                childListPresenter.enableEditMode(false);
                invalidateOptionsMenu();
                onScrollListener.enableMenuVisibilityChange(true);
                floatingActionMenu.setVisibility(View.VISIBLE);

                return true;

            case R.id.action_search:

                // Consumed here because the SearchView action view handles the input itself.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }
}
