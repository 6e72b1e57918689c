/*
 * Shows the user's cars as a searchable list, with adding, an edit mode and an empty state, and
 * leaves the data work to a list presenter created in onCreate. The presenter loads the data and
 * calls back showList or showNoData. These switch between the list with its floating menu and the
 * empty view with its own add button. Edit mode starts from the floating menu's second button and
 * ends through the toolbar's done item, whose visibility is worked out again each time the options
 * menu is rebuilt. Every change to the search text is passed to the presenter.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.car;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.presenter.CarListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.FloatingActionMenu;
import ae.solsanex.dmat.capitalguide.ui.views.buttons.OnScrollListener;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

public class CarListSearchActivity extends BaseActivity implements IListView {
  private static final String TAG = CarListSearchActivity.class.getSimpleName();

  @BindView(R.id.profile_object_list)
  ListView carDataListView;
  @BindView(R.id.profile_object_no_data_view)
  EmptyListView emptyListView;
  @BindView(R.id.floating_action_add_button)
  FloatingActionButton noDataAddFloatingButton;
  @BindView(R.id.floating_action_menu)
  FloatingActionMenu floatingActionMenu;

  /**
   * Kept from onCreateOptionsMenu so showNoDataText can hide it without rebuilding the menu; it is
   * null until the menu is first created.
   */
  private MenuItem doneItem;

  private IListPresenter carListPresenter;
  /**
   * Returned by bind and used in onDestroy to release the view fields and listeners.
   */
  private Unbinder unbinder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View rootView = inflateLayoutResource(R.layout.activity_profile_object_list_search);
    unbinder = ButterKnife.bind(this, rootView);
    initFloatingActionMenu();
    setScreenTitle(R.string.my_cars);
    carListPresenter = new CarListPresenter();
    // The view is set before loadData so the presenter's callbacks can reach this screen.
    carListPresenter.setView(this);
    carListPresenter.loadData(this);

    emptyListView.setTitleTextView(getString(R.string.no_cars_title));
    emptyListView.setDescriptionText(getString(R.string.no_cars_description));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    carListPresenter.unbindView();
    unbinder.unbind();
  }

  private void initFloatingActionMenu() {
    // The string keys pick which button of the menu a call applies to, so the tint and click setup
    // must use the same keys.
    floatingActionMenu.setTintColor(R.color.white, "first_button");
    floatingActionMenu.setTintColor(R.color.white, "second_button");

    floatingActionMenu.setOnClickListener(view -> {
      carListPresenter.addItem();
      floatingActionMenu.closeMenu();
    }, "first_button");

    // Entering edit mode rebuilds the options menu so the done item can appear, and hides the
    // floating menu until done is pressed.
    floatingActionMenu.setOnClickListener(view -> {
      carListPresenter.enableEditMode(true);
      invalidateOptionsMenu();
      floatingActionMenu.closeMenu();
      floatingActionMenu.setVisibility(View.GONE);
    }, "second_button");
  }

  /**
   * With show true the empty view and its add button appear and the floating menu hides; with show
   * false it is the reverse.
   */
  protected final void showNoDataText(boolean show) {
    emptyListView.setVisibility(show ? View.VISIBLE : View.GONE);
    noDataAddFloatingButton.setVisibility(show ? View.VISIBLE : View.GONE);
    floatingActionMenu.setVisibility(show ? View.GONE : View.VISIBLE);
    if (show) {
      // An empty list cannot stay in edit mode; since the empty view was just made visible, the
      // expression below is false and the done item is hidden.
      carListPresenter.enableEditMode(false);
      if (doneItem != null) {
        doneItem.setVisible(carListPresenter.editModeEnabled() && emptyListView.getVisibility() != View.VISIBLE);
      }
    }
    // Applies only when show is true, the presenter still reports edit mode after the call above,
    // and search is not active; the menu is then rebuilt.
    if (carListPresenter.editModeEnabled() && show && carListPresenter.searchModeNotEnabled()) {
      invalidateOptionsMenu();
    }
  }

  @Override
  public void showList() {
    showNoDataText(false);
  }

  @Override
  public void setAdapter(BaseAdapter baseAdapter) {
    carDataListView.setAdapter(baseAdapter);
    // Each new adapter also gets a new scroll listener tied to the floating menu.
    carDataListView.setOnScrollListener(new OnScrollListener(floatingActionMenu, this));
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
    // Same dialog as showError but with an empty title.
    DialogUtil.getAlert(this, "", msg).show();
  }

  @Override
  public void showNoData() {
    showNoDataText(true);
  }

  @Override
  public LoaderManager getLoaderManagerObject() {
    return getSupportLoaderManager();
  }

  @Override
  public Context getContext() {
    return this;
  }

  @OnTouch(R.id.activity_profile_object_list_search_layout)
  boolean onFreeSpaceTaped() {
    hideSoftKeyboard();
    return true;
  }

  @OnItemClick(R.id.profile_object_list)
  public void onItemClick(int position) {
    carListPresenter.onItemListClicked(position);
  }

  @OnClick(R.id.floating_action_add_button)
  void addCarsAction() {
    carListPresenter.addItem();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.search_done_menu, menu);

    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the field to an empty string, restarts the search in
        // the presenter.
        carListPresenter.searchStart(newText);
        return true;
      }
    });

    doneItem = menu.findItem(R.id.action_done);
    // Visible only in edit mode with a non-empty list.
    doneItem.setVisible(carListPresenter.editModeEnabled() && emptyListView.getVisibility() != View.VISIBLE);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_search:
        // The search item works through its action view, so selecting it only needs to be marked
        // as handled.
        return true;
      case R.id.action_done:
        // Leaving edit mode rebuilds the menu so done disappears, and brings the floating menu
        // back.
        carListPresenter.enableEditMode(false);
        invalidateOptionsMenu();
        floatingActionMenu.setVisibility(View.VISIBLE);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean hideNavigationMenu() {
    return true;
  }

}
