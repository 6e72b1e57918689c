package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.adapter.SearchListAdapter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchItem;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.ISearchCategoryPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.SearchCategoryPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.ISearchResultView;
import ae.solsanex.dmat.capitalguide.util.DialogUtil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.List;

/**
 * Route planner page for one category searched in the local database (venues, friends, children
 * or cars). The page first lists every item of its category, then the matches of the text given
 * through searchWithText. A tap is handed to SearchCategoryPresenter, which announces the choice
 * on RxBus.
 */
public class SearchObjectFragment extends Fragment implements ISearchResultView {

    private static final String EXTRA_KEY_CATEGORY = "search category";

    @BindView(R.id.search_object_empty_result)
    protected TextView emptyContentView;

    @BindView(R.id.search_object_empty_result_image)
    protected ImageView emptyImageView;

    @BindView(R.id.search_object_result_list)
    protected ListView resultListView;

    private ISearchCategoryPresenter presenter;
    private SearchListAdapter listAdapter;
    private Unbinder unbinder;
    private String searchText = "";

    /**
     * Must be called before the fragment is added. The category is kept in the arguments, so it
     * survives the fragment being recreated.
     */
    @Override
    public void setupForCategory(SearchCategory category) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_KEY_CATEGORY, category);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_search_object, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        listAdapter = new SearchListAdapter(getContext());
        resultListView.setAdapter(listAdapter);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new SearchCategoryPresenter(this);
        presenter.init((SearchCategory) getArguments().getSerializable(EXTRA_KEY_CATEGORY));
        presenter.searchCategoryItems(searchText);
    }

    @Override
    public void onDestroyView() {
        presenter.viewDestroy();
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnItemClick(R.id.search_object_result_list)
    public void onItemClick(int position) {
        presenter.onItemSelected(position);
    }

    /**
     * Text that arrives before the page is set up is searched once it is.
     */
    @Override
    public void searchWithText(String search) {
        searchText = search;
        if (presenter != null && getView() != null) {
            presenter.searchCategoryItems(search);
        }
    }

    @Override
    public void showSearchResult(List<SearchItem> items, SearchCategory category) {
        listAdapter.updateItemsList(items, category);
        listAdapter.notifyDataSetChanged();

        resultListView.setVisibility(View.VISIBLE);
        emptyContentView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyResult(String message) {
        emptyContentView.setText(message);

        resultListView.setVisibility(View.GONE);
        emptyContentView.setVisibility(View.VISIBLE);
        emptyImageView.setVisibility(View.VISIBLE);
    }

    /**
     * The action runs when the message is closed.
     */
    @Override
    public void showInfoMessage(String message, Runnable action) {
        DialogUtil.getAlert(getActivity(), getString(R.string.info), message, dialogInterface -> action.run()).show();
    }

    @Override
    public void showInfoMessage(String message) {
        DialogUtil.getAlert(getActivity(), getString(R.string.info), message).show();
    }
}
