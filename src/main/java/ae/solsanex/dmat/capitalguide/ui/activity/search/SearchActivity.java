/*
 * Hosts a two-tab search screen: a view pager holds a facility search page and a product search
 * page, both created with EXTRA_KEY_PRODUCTS_ALL set to true, and the base activity's tab layout
 * is wired to that pager. The activity owns a SearchPresenter, hands itself over as the
 * presenter's view, and forwards resume and destroy to it. The presenter drives a modal loading
 * dialog through showLoadingProgress, updateLoadingProgress and hideLoadingProgress while a venue
 * sync runs, then opens a map screen.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.ISearchFacilityProductPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.search.presenter.SearchPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.FacilitySearchFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.ProductSearchFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements ISearchFacilityProductView {
    private static final String TAG = "SearchActivity";
    @BindView(R.id.venue_search_view_pager)
    protected ViewPager viewPager;

    /**
     * Created by ButterKnife.bind in onCreate and released in onDestroy, so viewPager is only
     * valid between those two calls.
     */
    private Unbinder unbinder;
    private SearchPresenter searchPresenter;
    /**
     * Built on the first showLoadingProgress call and reused afterwards. syncProgressBar is looked
     * up from it at the same time, so both stay null until then.
     */
    private Dialog loadingDialog;
    private ProgressBar syncProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflateLayoutResource(R.layout.activity_all_search);
        unbinder = ButterKnife.bind(this, rootView);
        searchPresenter = new SearchPresenter();
        // setView also registers the presenter on the event bus, so onDestroy must reach
        // unbindView to undo it.
        searchPresenter.setView(this);

        displayTabLayout();

        initViewPager();
        // The adapter must be set before this call, because setupWithViewPager builds the tabs
        // from the adapter's pages and titles.
        getTabLayout().setupWithViewPager(viewPager);
        getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching pages drops any soft keyboard still open from the page being left.
                hideSoftKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the presenter accept a new item selection again after the user comes back, for
        // example from the map screen it opened.
        searchPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        // Unbinding first cancels any running venue sync, so its callbacks cannot reach this
        // activity after the view reference is cleared. The dialog is then dismissed before the
        // views are unbound.
        searchPresenter.unbindView();
        hideLoadingProgress();
        unbinder.unbind();
        super.onDestroy();
    }

    private void initViewPager() {
        // Page order is the add order: position 0 is facilities and position 1 is products, and
        // the tab titles follow the same order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        FacilitySearchFragment fragment = new FacilitySearchFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("EXTRA_KEY_PRODUCTS_ALL", true);
        fragment.setArguments(arguments);
        adapter.addFragment(fragment, getString(R.string.facility));
        ProductSearchFragment fragmentProductsSearch = new ProductSearchFragment();
        Bundle productArguments = new Bundle();
        productArguments.putBoolean("EXTRA_KEY_PRODUCTS_ALL", true);
        fragmentProductsSearch.setArguments(productArguments);
        adapter.addFragment(fragmentProductsSearch, getString(R.string.products));
        viewPager.setAdapter(adapter);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgressWithText(String text) {
        showProgress(text);
    }

    @Override
    public void hideProgressView() {
        super.hideProgressView();
    }

    @Override
    public ISearchFacilityProductPresenter getSearchPresenter() {
        return searchPresenter;
    }

    @Override
    public void hideKeyboard() {
        hideSoftKeyboard();
    }

    @Override
    public void performSearch(String searchText) {

    }

    @Override
    public void showLoadingProgress() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_progress_bar);
            syncProgressBar = (ProgressBar) loadingDialog.findViewById(R.id.sync_progress_bar);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        syncProgressBar.setProgress(0);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updateLoadingProgress(int progress) {
        // Progress that arrives before the dialog exists, or after it was dismissed, is dropped
        // instead of being applied to a hidden bar.
        if (loadingDialog != null && loadingDialog.isShowing() && syncProgressBar != null) {
            syncProgressBar.setProgress(progress);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, aligned because addFragment appends to
     * both, so getItem(i) and getPageTitle(i) describe the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }
}
