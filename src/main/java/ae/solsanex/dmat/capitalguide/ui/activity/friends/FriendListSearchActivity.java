/*
 * Shows the user's friends as a searchable list and hands loading, searching, adding, item clicks
 * and edit mode to a FriendListPresenter, which reports back through the IListView methods such as
 * setAdapter, showList, showNoData and the progress and dialog calls. Query text from the
 * action-bar SearchView goes into a PublishSubject and reaches the presenter on the main thread
 * after a 500 ms debounce and a duplicate filter. The edit-mode flag lives in the presenter; the
 * activity reads it to decide whether the Done item shows and calls invalidateOptionsMenu whenever
 * that flag or the empty state changes. The floating action menu and the empty-state view trade
 * visibility as the list gains or loses data.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.car.view.IListView;
import ae.solsanex.dmat.capitalguide.ui.activity.friends.presenter.FriendListPresenter;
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

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class FriendListSearchActivity extends BaseActivity implements IListView{

    @BindView(R.id.profile_object_list)
    ListView dataListView;

    @BindView(R.id.profile_object_no_data_view)
    EmptyListView emptyListView;

    @BindView(R.id.floating_action_menu)
    FloatingActionMenu floatingActionMenu;

    @BindView(R.id.floating_action_add_button)
    FloatingActionButton noDataAddFloatingButton;

    private Unbinder unbinder;

    private IListPresenter friendListPresenter;

    /**
     * Created with the field so onQueryTextChange always has a subject to emit into; a
     * PublishSubject does not replay, so text sent before the subscription in onCreate would be
     * lost.
     */
    private PublishSubject<String> subjectSearchText = PublishSubject.create();

    /**
     * Kept so onDestroy can cancel the pipeline and stop a pending debounced query from reaching
     * the presenter after the activity is gone.
     */
    private Subscription searchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflateLayoutResource(R.layout.activity_profile_object_list_search);

        // Binding searches the inflated layout rather than the whole window; the Unbinder is kept
        // so onDestroy can release the views.
        unbinder = ButterKnife.bind(this, view);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setTitle(getString(R.string.my_friends));
        }

        emptyListView.setTitleTextView(getString(R.string.no_friends_title));
        emptyListView.setDescriptionText(getString(R.string.no_friends_description));

        //start loading process
        friendListPresenter = new FriendListPresenter();
        // The view is attached before loadData, so callbacks issued while loading can reach this
        // activity.
        friendListPresenter.setView(this);
        friendListPresenter.loadData(this);

        // debounce emits a query only after 500 ms pass with no newer text, so typing "a", "al",
        // "ali" quickly gives one search for "ali". distinctUntilChanged then drops a settled
        // value equal to the last one delivered, for example editing "ali" to "alix" and back
        // within the window. The debounce timer runs off the main thread, so observeOn is needed
        // before the presenter touches views.
        searchSubscription = subjectSearchText
                .debounce(500, TimeUnit.MILLISECONDS)//delay executing
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    friendListPresenter.searchStart(s);
                }, Throwable::printStackTrace);

        // The listeners set here call friendListPresenter, which is assigned above.
        this.initFloatingActionMenu();

    }

    @Override
    public void onDestroy() {
        // Cancelling the search first means no debounced query arrives after the presenter has
        // dropped its view; views are unbound last because the earlier steps may still use them.
        searchSubscription.unsubscribe();
        friendListPresenter.unbindView();
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * true gives the empty state: the empty view and the single add button show and the floating
     * menu hides. false gives the list state, with the floating menu back. The options menu is
     * rebuilt only when edit mode is on, nothing is shown and no search is running. Done's
     * visibility depends on the empty view's visibility, so the setVisibility calls must come
     * before invalidateOptionsMenu.
     */
    protected final void showNoDataText(boolean show){

        emptyListView.setVisibility(show?View.VISIBLE:View.GONE);
        noDataAddFloatingButton.setVisibility(show?View.VISIBLE:View.GONE);
        floatingActionMenu.setVisibility(show?View.GONE:View.VISIBLE);

        if (this.friendListPresenter.editModeEnabled() && show && this.friendListPresenter.searchModeNotEnabled()){
            invalidateOptionsMenu();
        }

    }

    /**
     * The menu's two buttons are addressed by the tags "first_button" (add) and "second_button"
     * (edit mode), which each tint and listener must repeat exactly.
     */
    private void initFloatingActionMenu(){
        this.floatingActionMenu.setTintColor(R.color.fab_add_button, "first_button");
        this.floatingActionMenu.setTintColor(R.color.fab_delete_button, "second_button");

        this.floatingActionMenu.setOnClickListener(view -> {
            this.friendListPresenter.addItem();

            floatingActionMenu.closeMenu();
        }, "first_button");

        this.floatingActionMenu.setOnClickListener(view -> {
            // Turning on edit mode and rebuilding the menu makes Done appear; the floating menu
            // stays hidden until Done brings it back in onOptionsItemSelected.
            this.friendListPresenter.enableEditMode(true);
            invalidateOptionsMenu();

            floatingActionMenu.closeMenu();
            floatingActionMenu.setVisibility(View.GONE);
        }, "second_button");
    }



    @OnItemClick(R.id.profile_object_list)
    public void onItemClick(int position) {
        this.friendListPresenter.onItemListClicked(position);
    }

    @Override
    protected boolean hideNavigationMenu() {
        // Always true on this screen, while FriendProfileActivity follows its mainMenuMode flag.
        return true;
    }

    @Override
    public void showList() {
        this.showNoDataText(false);
    }

    @Override
    public void setAdapter(BaseAdapter baseAdapter) {
        dataListView.setAdapter(baseAdapter);
        // A new scroll listener is created each time an adapter is set and replaces any earlier
        // one; it is given the floating menu and this activity.
        dataListView.setOnScrollListener(new OnScrollListener(floatingActionMenu, this));
    }

    @Override
    public void showProgressWithText(String progressText) {
        this.showProgress(progressText);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public void showError(String msg) {
        // Failures show a dialog titled "Error"; showMessage below uses an empty title.
        DialogUtil.getAlert(this, "Error", msg).show();
    }

    @Override
    public void showMessage(String msg) {
        DialogUtil.getAlert(this, "", msg).show();
    }

    @Override
    public void showNoData() {
        this.showNoDataText(true);
    }

    @Override
    public LoaderManager getLoaderManagerObject() {
        // Returns the support-library LoaderManager, matching the android.support.v4 type the
        // interface requires.
        return getSupportLoaderManager();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnTouch(R.id.activity_profile_object_list_search_layout)
    boolean onFreeSpaceTaped(){
        // Touching free space in the root layout hides the keyboard, and returning true consumes
        // the touch.
        hideSoftKeyboard();
        return true;
    }

    @OnClick(R.id.floating_action_add_button)
    void addCarsAction(){
        // This button is visible only in the empty state and does the same thing as the floating
        // menu's first button.
        this.friendListPresenter.addItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.search_done_menu, menu);

        // onCreateOptionsMenu runs again after each invalidateOptionsMenu, so the menu is
        // re-inflated and this listener is attached afresh every time.
        final SearchView searchView = ((SearchView)menu.findItem(R.id.action_search).getActionView());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, because searching already happens on each
                // text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                subjectSearchText.onNext(newText);
                return true;
            }
        });

        MenuItem itemDone = menu.findItem(R.id.action_done);
        // Done shows only in edit mode while the list, not the empty view, is on screen.
        itemDone.setVisible(friendListPresenter.editModeEnabled() && emptyListView.getVisibility()!=View.VISIBLE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()){
            case R.id.action_done: {
                handled = true;

                // Leaving edit mode, rebuilding the menu to hide Done and restoring the floating
                // menu undoes what the second floating button did.
                friendListPresenter.enableEditMode(false);

                invalidateOptionsMenu();
                floatingActionMenu.setVisibility(View.VISIBLE);
            }break;
            case R.id.action_search:{
                // The search item is consumed here; its behaviour comes from its SearchView.
                handled = true;
            }break;
        }

        if (!handled){
            // Only unrecognised items fall through to the superclass.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
