/*
 * Shows product search results in a list, using one of two presenters chosen from the fragment
 * arguments. Text from the action-bar SearchView, or passed to searchWithText, feeds
 * subjectSearchText. It is debounced, deduplicated and handed to presenter.searchStart on the main
 * thread. The presenter answers through the IVenueSearchView and ISearchResultView methods: it
 * sets the adapter, switches between the list and the empty view, and shows errors or info
 * dialogs. Reaching the list end asks the presenter for the next page. The presenter is created in
 * onActivityCreated, and every menu, click and scroll callback uses it.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.ISearchResultView;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.SearchPresenterProductsAll;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.ProductsSearchPresenter;
import ae.solsanex.dmat.capitalguide.util.ConnectionUtil;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Same flow as FacilitySearchFragment, with four differences: empty text still reaches the
 * presenter, a hidden progress bar keeps its layout space, hideProgressView leaves pbLoading
 * alone, and showSearchResult changes nothing.
 */
public class ProductSearchFragment extends BaseSearchFragment implements IVenueSearchView, ISearchResultView {

    /**
     * Found by id in onCreateView, so it is null before the view exists; when hidden it is set
     * INVISIBLE rather than GONE.
     */
    View pbLoading;

    /**
     * Same string as FacilitySearchFragment.EXTRA_KEY_FACILITY_ALL; only the key's presence is
     * checked, never its value.
     */
    public static final String EXTRA_KEY_PRODUCTS_ALL = "EXTRA_KEY_PRODUCTS_ALL";
    /**
     * True only when the arguments hold EXTRA_KEY_EXCLUDE_SEARCH_CONTROL set to true; then no menu
     * or SearchView is built.
     */
    private boolean excludeSearchControllers;

    /**
     * Null until onCreateOptionsMenu runs, hence the null check in setUserVisibleHint.
     */
    private SearchView searchView;

    private Unbinder unbinder;
    private IVenueSearchPresenter presenter;

    /**
     * Last text given to searchWithText, with null turned into "".
     */
    String searchText;
    //search text stream, debounced before the presenter starts a search
    private PublishSubject<String> subjectSearchText = PublishSubject.create();

    /*
   * Inflate and setup View
   * */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_facility_search, container, false);


        unbinder = ButterKnife.bind(this, contentView);
        // Paging: near the list end, the presenter loads the next page with the inflated view's
        // context.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                presenter.loadNextPage(contentView.getContext());
                return false;
            }
        };
        pbLoading = contentView.findViewById(R.id.pbLoading);

        listView.setOnScrollListener(endlessScrollListener);
        emptyListView.setTitleTextView(getString(R.string.no_products_title));
        emptyListView.setDescriptionText("");
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Missing arguments and an absent key both count as false, so search controls are shown by
        // default.
        excludeSearchControllers = getArguments() != null && getArguments().containsKey("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL") && getArguments().getBoolean("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL");

        setHasOptionsMenu(!excludeSearchControllers);
        // With the "all" key, SearchPresenterProductsAll is used and linked to the host activity's
        // search presenter when the activity implements ISearchFacilityProductView; otherwise
        // ProductsSearchPresenter is used.
        if (getArguments() != null && getArguments().containsKey(EXTRA_KEY_PRODUCTS_ALL)) {
            presenter = new SearchPresenterProductsAll();
            if (getActivity() instanceof ISearchFacilityProductView) {
                presenter.setSearchActivityPresenter(((ISearchFacilityProductView) getActivity()).getSearchPresenter());
            }
        } else {
            presenter = new ProductsSearchPresenter();
        }
        // Registers this fragment as the view before any text can reach the presenter.
        presenter.setView(ProductSearchFragment.this);
        // There is no empty-text filter here: clearing the box sends "" to searchStart 500 ms
        // later, and "   " trims to "" as well. Typing "t", "te", "tea" quickly emits only "tea".
        subjectSearchText
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The bar shows only when searchStart reports that a search began.
                    if (presenter.searchStart(s.trim())) {
                        showProgressBar();
                    }
                }, Throwable::printStackTrace);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }


    @OnItemClick(R.id.lvSearchList)
    public void onItemClick(int position) {
        presenter.onItemListClicked(position);
    }


    /*
   * if Controllers not excluded, adds Search actions bar to Menu and setups them
   * */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!excludeSearchControllers) {

            inflater.inflate(R.menu.search_menu, menu);
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            // The hint comes from the presenter, so onActivityCreated must already have set it.
            searchView.setQueryHint(presenter.getSearchHintTitle());
            searchView.setFocusable(false);
            searchView.setIconified(true);
            //setup search text again
            if (presenter != null)
                searchView.setQuery(presenter.getSearchText(), false);
            searchView.requestFocus();
            searchView.clearFocus();
            //search item text listener
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is consumed with no action; only text changes trigger searches.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // When offline, nothing is pushed to the stream, so no search starts; an error
                    // is shown instead.
                    if (!ConnectionUtil.isNetworkConnected(getContext())) {
                        ConnectionUtil.showNoConnectionError(getContext());
                        return false;
                    }
                    subjectSearchText.onNext(newText);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming hidden with a non-empty query, the box is cleared and the presenter is reset
        // directly with an empty search, skipping the debounce.
        if (!isVisibleToUser && searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
            Log.e("TAG", "setUserVisibleHint ProductSearchFragment: ");
            searchView.setQuery("", false);
            presenter.searchStart("");
        }
    }

    public void showProgressBar() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // INVISIBLE keeps the bar's space in the layout, so the list does not shift when it
        // toggles.
        pbLoading.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Consumed so the search item's action view handles the interaction itself.
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
* Show List of Search Result
* */
    @Override
    public void showList() {
        // showNoDataText has already hidden the bar; this call repeats it.
        showNoDataText(false);
        hideProgressBar();

    }

    @Override
    public void setAdapter(BaseAdapter baseAdapter) {
        listView.setAdapter(baseAdapter);
    }

    /**
     * Show Progress indicator with given title
     *
     * @param progressText title of progress
     */
    @Override
    public void showProgressWithText(String progressText) {
        showProgress(progressText);
    }

    /*
* hides search  task with progress view
* */
    @Override
    public void hideProgressView() {
        // Only the inherited progress is hidden; pbLoading stays visible until showList, showError
        // or showNoDataText hides it.
        super.hideProgress();
    }

    /*
 * Shows Error using AlertDialog
 * */
    @Override
    public void showError(String msg) {
        // Stops the bar before the dialog opens.
        hideProgressBar();
        DialogUtil.getAlert(getActivity(), "Error", msg)
                .show();
    }

    /*
    * Shows a Message that nothing was Found
    * */
    @Override
    public void showNoData() {
        showNoDataText(true);
    }


    /*
   * Hides or shows List of Items and message
   * */
    protected void showNoDataText(boolean show) {
        // Afterwards exactly one of emptyListView and listView is visible: true shows the empty
        // message, false shows the list.
        hideProgressBar();
        emptyListView.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(!show ? View.VISIBLE : View.GONE);
        hideProgressBar();
    }

    @Override
    public void setupForCategory(SearchCategory category) {
    }


    @Override
    public void searchWithText(String text) {
        // Kept in searchText, then pushed into the same debounced stream as typed text, so ""
        // reaches the presenter too.
        searchText = TextUtils.isEmpty(text) ? "" : text;
        subjectSearchText.onNext(searchText);
    }

    /**
     * Both arguments are ignored and no view changes; the list only appears through showList.
     */
    @Override
    public void showSearchResult(List<SearchItem> resultList, SearchCategory category) {

    }

    @Override
    public void showEmptyResult(String description) {
        // The description is ignored; only the empty view is shown.
        showNoDataText(true);

    }

    @Override
    public void showInfoMessage(String text) {
        DialogUtil.getAlert(getActivity(), getContext().getString(R.string.info), text)
                .show();
    }

    @Override
    public void showInfoMessage(String text, Runnable callback) {
        // The callback runs from the listener handed to the dialog.
        DialogUtil.getAlert(getActivity(), getContext().getString(R.string.info), text, dialogInterface -> callback.run())
                .show();

    }
}
