package ae.solsanex.dmat.capitalguide.ui.fragment.venue.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;

/**
 * Base of the facility and product search pages: the result list with its empty view, a waiting
 * dialog, and a scroll listener that asks for the next page near the end of the list.
 */
public abstract class BaseSearchFragment extends Fragment {

    @BindView(R.id.lvSearchList)
    protected ListView listView;

    @BindView(R.id.search_empty_view)
    protected EmptyListView emptyListView;

    private ProgressDialog progressDialog;

    /**
     * Shows a waiting dialog that cannot be cancelled. A call while it is showing keeps the first
     * message.
     */
    protected void showProgress(String message) {
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for the next page once the list is scrolled to within visibleThreshold items of its
     * end. Pages count from 1 for the first loaded data, so the first request is for page 2. A
     * list that shrinks (a new search) starts the count again.
     */
    public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below the current scroll position before loading
        // more.
        private int visibleThreshold = 5;
        // The page of the data loaded so far
        private int currentPage = 0;
        // The item count after the last load
        private int previousTotalItemCount = 0;
        // True while waiting for the requested page to arrive
        private boolean loading = true;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount < previousTotalItemCount) {
                currentPage = 0;
                previousTotalItemCount = totalItemCount;
                // An empty list waits for its first data.
                loading = totalItemCount == 0;
            }
            // Once the item count has grown, the pending load is done and the page advances.
            if (loading && totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
                loading = onLoadMore(currentPage + 1, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Loads the given page.
         *
         * @return true if more data is being loaded, false if there is none
         */
        public abstract boolean onLoadMore(int page, int totalItemsCount);
    }
}
