package ae.solsanex.dmat.capitalguide.ui.activity;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

/**
 * List screen with a search action. Subclasses run the search and decide what to show through the
 * helpers below.
 */
public abstract class BaseListSearchActivity extends VenueWithMenuActivity {

    @BindView(R.id.base_list_data_list)
    protected ListView listViewData;

    @BindView(R.id.base_list_no_data_text)
    protected TextView textViewNoData;

    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflateLayoutResource(R.layout.activity_base_list_search);
        ButterKnife.bind(this, contentView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The search runs on every text change. Clearing the text resets searchText to ""
                // and calls the cancel hook instead.
                if (newText.length() > 0) {
                    searchText = newText;
                    doSearchRequest(newText);
                } else {
                    searchText = "";
                    onSearchRequestCancel();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_search: {
                // The search item is consumed here, and the SearchView handles input itself.
                result = true;
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    protected abstract void doSearchRequest(String newText);

    protected abstract void onSearchRequestCancel();

    protected final void setListAdapter(BaseAdapter adapter) {
        listViewData.setAdapter(adapter);
    }

    /**
     * False when searchText is null or empty.
     */
    protected final boolean isInSearchMode() {
        return searchText != null && searchText.length() > 0;
    }

    protected final String getSearchText() {
        return searchText != null ? searchText : "";
    }

    /**
     * The list is always hidden. The no-data text shows only outside search mode, so an empty
     * search result shows neither.
     */
    protected final void showNoDataText(boolean isInSearchMode) {
        textViewNoData.setVisibility(isInSearchMode ? View.GONE : View.VISIBLE);
        listViewData.setVisibility(View.GONE);
    }

    protected final void hideNoDataText() {
        textViewNoData.setVisibility(View.GONE);
        listViewData.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class, so it needs an enclosing activity instance. It requests the next page when the
     * user scrolls within visibleThreshold items of the end.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold;
        // The current offset index of data you have loaded
        private int currentPage;
        // The total number of items in the data
        private int previousTotal;
        // True if we are still waiting for the last set of data to load.
        private boolean loading;

        public EndlessScrollListener() {
            resetPagesData();
        }

        public EndlessScrollListener(int visibleThreshold) {
            // Reset runs first because it sets the threshold to 5, and the constructor argument
            // then overrides it.
            resetPagesData();
            this.visibleThreshold = visibleThreshold;
        }

        /**
         * Example: with 20 items, 8 visible and threshold 5, a load starts once firstVisibleItem
         * reaches 7. A page that adds no items keeps loading true, so no more requests go out
         * until resetPagesData().
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once the item count has grown, the pending load is done and the page advances.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }

            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // After the first data arrives currentPage is 1, so the first request asks for
                // page 2.
                onLoadMore(currentPage + 1);
                loading = true;
            }
        }

        // Defines the process for actually loading more data based on page
        public abstract void onLoadMore(int page);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void resetPagesData() {
            previousTotal = 0;
            visibleThreshold = 5;
            currentPage = 0;
            // Starts as loading, so nothing is requested until the first batch raises the item
            // count above 0.
            loading = true;
        }
    }

    @OnTouch(R.id.activity_base_list_search_layout)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }
}
