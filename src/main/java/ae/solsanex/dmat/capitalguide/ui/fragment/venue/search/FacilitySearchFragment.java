/*
 * Shows facility search results in a list, using one of two presenters chosen from the fragment
 * arguments. Text typed in the action-bar SearchView, or passed to searchWithText, goes into
 * subjectSearchText. There it is debounced and deduplicated, then handed to presenter.searchStart
 * on the main thread. The presenter answers through the IVenueSearchView and ISearchResultView
 * methods: it sets the adapter, switches between the list and the empty view, and shows errors or
 * info dialogs. Scrolling near the list end asks the presenter for the next page. The presenter is
 * created in onActivityCreated, and the menu, click and scroll callbacks all use it.
 */
package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.ISearchResultView;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.SearchPresenterFacilityAll;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.FacilitiesSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.search.presenters.IVenueSearchView;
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
 * Fragment dynamically rendered according {@link #presenter}.
 */
public class FacilitySearchFragment extends BaseSearchFragment implements IVenueSearchView, ISearchResultView {

    /**
     * Progress indicator found by id in onCreateView rather than bound, so it is null before the
     * view exists; showProgressBar and hideProgressBar only toggle it.
     */
    View pbLoading;

    /**
     * The value equals ProductSearchFragment.EXTRA_KEY_PRODUCTS_ALL, so one argument key selects
     * the "all" presenter in both fragments; only the key's presence is checked, never its value.
     */
    public static final String EXTRA_KEY_FACILITY_ALL = "EXTRA_KEY_PRODUCTS_ALL";
    /**
     * True only when the arguments hold EXTRA_KEY_EXCLUDE_SEARCH_CONTROL set to true; then no
     * options menu and no SearchView are created.
     */
    boolean excludeSearchControllers = false;

    /**
     * Stays null until onCreateOptionsMenu builds the menu, which is why setUserVisibleHint checks
     * it before use.
     */
    private SearchView searchView;
    private Unbinder unbinder;
    private IVenueSearchPresenter presenter;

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
        // Paging: when the list scrolls near its end, the presenter fetches the next page using
        // the inflated view's context.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                presenter.loadNextPage(contentView.getContext());
                return false;
            }
        };

        pbLoading = contentView.findViewById(R.id.pbLoading);

        listView.setOnScrollListener(endlessScrollListener);
        emptyListView.setTitleTextView(getString(R.string.no_facilities_title));
        emptyListView.setDescriptionText("");
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Missing arguments and an absent key both count as false, so search controls are shown by
        // default.
        excludeSearchControllers = getArguments() != null && getArguments().containsKey("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL") && getArguments().getBoolean("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL");

        setHasOptionsMenu(!excludeSearchControllers);
        // With the "all" key, SearchPresenterFacilityAll is used and linked to the host activity's
        // search presenter, but only if the activity implements ISearchFacilityProductView;
        // otherwise a plain FacilitiesSearchPresenter is used.
        if (getArguments() != null && getArguments().containsKey(EXTRA_KEY_FACILITY_ALL)) {
            presenter = new SearchPresenterFacilityAll();
            if (getActivity() instanceof ISearchFacilityProductView) {
                ISearchFacilityProductPresenter searchPresenter = ((ISearchFacilityProductView) getActivity()).getSearchPresenter();
                presenter.setSearchActivityPresenter(searchPresenter);
            }

        } else {
            presenter = new FacilitiesSearchPresenter();
        }
        // Registers this fragment as the presenter's view before any search text can reach it.
        presenter.setView(FacilitySearchFragment.this);
        // Example: typing "s", "sp", "spa" within 500 ms emits only "spa". An identical repeat is
        // then dropped, but "spa " differs from "spa" before trimming, so both reach searchStart
        // as "spa".
        subjectSearchText
                .debounce(500, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Empty text is dropped here, so clearing the box or calling searchWithText
                    // with null never starts a search. The bar shows only when searchStart reports
                    // that a search began.
                    if (!TextUtils.isEmpty(s) && presenter.searchStart(s.trim())) {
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
            // The hint comes from the presenter, so this needs onActivityCreated to have run
            // first.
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
                    // Submitting is consumed and does nothing more; searches start only from text
                    // changes.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // When offline, the text is never pushed to the stream, so no search starts
                    // and a connection error is shown instead.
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
        // When the fragment becomes hidden with a non-empty query, the box is cleared and the
        // presenter is reset at once with an empty search. This bypasses both the debounce and the
        // empty-text filter.
        if (!isVisibleToUser && searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
            Log.e("TAG", "setUserVisibleHint FacilitySearchFragment: ");
            searchView.setQuery("", false);
            presenter.searchStart("");
        }
    }


    public void showProgressBar() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        pbLoading.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item is consumed here so its action view alone handles the interaction.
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
        showNoDataText(false);
    }

    /*
    * Set ListView Adapter
    * */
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
        // Hides both the inherited progress and the local pbLoading bar.
        super.hideProgress();
        hideProgressBar();
    }

    /*
    * Shows Error using AlertDialog
    * */
    @Override
    public void showError(String msg) {
        // Hides the bar first so it does not keep spinning behind the dialog.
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
        // message, false shows the list. The progress bar is hidden either way.
        hideProgressBar();
        emptyListView.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(!show ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setupForCategory(SearchCategory category) {
    }


    @Override
    public void searchWithText(String text) {
        // Null becomes "", which the stream's filter then drops, so no search starts.
        String s = TextUtils.isEmpty(text) ? "" : text;
        subjectSearchText.onNext(s);
    }

    @Override
    public void showSearchResult(List<SearchItem> resultList, SearchCategory category) {
        // resultList and category are ignored; this only swaps the empty view for the list.
        showNoDataText(false);
    }

    @Override
    public void showEmptyResult(String description) {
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
