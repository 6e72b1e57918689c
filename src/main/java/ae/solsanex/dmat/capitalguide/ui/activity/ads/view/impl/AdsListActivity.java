package ae.solsanex.dmat.capitalguide.ui.activity.ads.view.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.IAdsPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.presenter.impl.AdsListPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.ads.view.IAdsListView;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.views.EmptyListView;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

/**
 * List of the ads (promotions) received from venue beacons. With the extra "only_new_ads" set
 * (from the ads notice) only the ads not viewed yet are listed, otherwise all that have not
 * expired. A tap opens the ad's details.
 */
public class AdsListActivity extends BaseActivity implements IAdsListView {

    private static final String EXTRA_ONLY_NEW_ADS = "only_new_ads";

    @BindView(R.id.ads_list_view)
    protected ListView listView;
    @BindView(R.id.ads_empty_view)
    protected EmptyListView emptyListView;

    private IAdsPresenter presenter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflateLayoutResource(R.layout.activity_ads_list);
        unbinder = ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.label_promotions);
        emptyListView.setTitleTextView(getString(R.string.no_promotions_title));
        emptyListView.setDescriptionText("");

        presenter = new AdsListPresenter(this, getSupportLoaderManager());
        listView.setAdapter(presenter.getResultListAdapter());
        boolean onlyNewAds = getIntent().getBooleanExtra(EXTRA_ONLY_NEW_ADS, false);
        presenter.loadData(onlyNewAds ? IAdsPresenter.AdsType.AdsTypeNotViewed : IAdsPresenter.AdsType.AdsTypeAll);
    }

    @Override
    public void onDestroy() {
        // The presenter marks the listed ads as viewed.
        presenter.onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    /**
     * The row view carries the ad hash under R.id.ads_hash.
     */
    @OnItemClick(R.id.ads_list_view)
    void onItemClick(View view) {
        Long hash = (Long) view.getTag(R.id.ads_hash);
        if (hash != null) {
            presenter.handleClick(hash);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showListResult() {
        listView.setVisibility(View.VISIBLE);
        emptyListView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyResult() {
        listView.setVisibility(View.GONE);
        emptyListView.setVisibility(View.VISIBLE);
    }
}
