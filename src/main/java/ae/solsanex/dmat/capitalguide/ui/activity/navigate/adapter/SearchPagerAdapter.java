package ae.solsanex.dmat.capitalguide.ui.activity.navigate.adapter;

import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.ISearchResultView;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl.SearchObjectFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.FacilitySearchFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.ProductSearchFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

/**
 * One page per SearchCategory, in list order. Facility and product categories get their own search
 * fragments; every other type gets a SearchObjectFragment set up for that category.
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached fragments
     */
    private HashMap<Integer, Fragment> fragmentsMap;

    /**
     * List of categories
     */
    private List<SearchCategory> searchCategories;


    /**
     * Constructor
     *
     * @param fragmentManager  - FragmentManager instance
     * @param searchCategories - Categories for search
     */
    public SearchPagerAdapter(FragmentManager fragmentManager, List<SearchCategory> searchCategories) {
        super(fragmentManager);
        this.searchCategories = searchCategories;
        fragmentsMap = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        SearchCategory category = searchCategories.get(position);
        // Facility and product pages get the same two flags: list all products, and leave out the
        // fragment's own search control.
        if (category.getType() == SearchCategory.CategoryType.CategorytypeFacility) {
            fragment = new FacilitySearchFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_KEY_PRODUCTS_ALL", true);
            bundle.putBoolean("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL", true);

            fragment.setArguments(bundle);
        } else if (category.getType() == SearchCategory.CategoryType.CategoryTypeProduct) {
            fragment = new ProductSearchFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_KEY_PRODUCTS_ALL", true);
            bundle.putBoolean("EXTRA_KEY_EXCLUDE_SEARCH_CONTROL", true);
            fragment.setArguments(bundle);
        } else {
            fragment = new SearchObjectFragment();
            ((SearchObjectFragment) fragment).setupForCategory(category);
        }
        // Recorded so resultViewAtPosition can reach the page later. Building a page again for a
        // position overwrites its entry.
        fragmentsMap.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Pages restored from saved state do not pass through getItem; their category is kept in
        // their arguments.
        fragmentsMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null category list gives zero pages.
        return searchCategories != null ? searchCategories.size() : 0;
    }

    public List<SearchCategory> getSearchCategories() {
        return searchCategories;
    }


    /**
     * Get Result view at position
     *
     * @param position - Index of searchTab
     * @return {@link ISearchResultView}
     */
    public ISearchResultView resultViewAtPosition(int position) {
        // Null until the page at that position has been instantiated. The cast requires the fragment built there
        // to implement ISearchResultView.
        Fragment fragment = fragmentsMap.get(position);
        return fragment != null ? (ISearchResultView) fragment : null;

    }
}
