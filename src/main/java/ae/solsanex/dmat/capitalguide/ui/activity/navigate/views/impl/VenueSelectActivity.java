/*
 * Lets the user pick a venue from tabbed lists, with one page for each filter the presenter
 * supplies. The presenter drives the view through setupVenueFilters and displayFilter, and page
 * swipes flow back to it through selectTabWithIndex. The pager adapter builds one list fragment
 * and one venue presenter per filter up front and keeps them in index-matched lists, so the
 * toolbar search can reach the fragment on the visible page. Tab titles come from the same filter
 * list, so the order of the filters fixes the order of pages, tabs and presenters.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.impl;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.IVenueSelectPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl.VenueSelectPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.IVenueSelectView;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.AllVenuesPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.IVenuePresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.list.presenter.NearestVenuesPresenter;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.list.VenuesListFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue picker of the route planner, for choosing a location inside a venue. The tabs list all
 * stored venues and the nearest ones (VenuesListFragment); a tap on a venue with map access
 * returns NavigateSearchPresenter.RESULT_CODE_SELECTED_VENUE with the venue id under
 * EXTRA_KEY_VENUE_ID. The search box filters the shown tab.
 */
public class VenueSelectActivity extends BaseActivity implements IVenueSelectView {

    public static final String EXTRA_KEY_VENUE_ID = "venue id";

    @BindView(R.id.venue_search_view_pager)
    protected ViewPager viewPager;

    private IVenueSelectPresenter presenter;
    private VenuesPagerAdapter pagerAdapter;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain venue_search_view_pager, or the bind on the next line throws.
        View contentView = inflateLayoutResource(R.layout.activity_all_search);
        unbinder = ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.select_indoor_location);
        // Shows the tab strip before the presenter can call setupVenueFilters, which attaches the
        // strip to the pager.
        displayTabLayout();

        // The presenter sets up the tabs from its constructor.
        presenter = new VenueSelectPresenter(this);
        // Added after the presenter is assigned because the callback dereferences it. A
        // setCurrentItem made while the presenter was being built reaches no listener, so the
        // presenter is not called back for its own initial selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.selectTabWithIndex(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the bound pager before the base teardown; a second unbind would throw.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected boolean hideNavigationMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is already filtered while typing.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null until the presenter has called setupVenueFilters, so text typed before then
                // is dropped.
                if (pagerAdapter != null) {
                    // Only the visible page is filtered: typing "mall" on page 1 calls
                    // searchWithText on fragments.get(1), and page 0 keeps whatever text it last
                    // received.
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).searchWithText(newText);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The search item works through its action view.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupVenueFilters(List<FilterType> filters) {
        // Calling this again builds a new adapter with new fragments and presenters, replacing the
        // old lists.
        pagerAdapter = new VenuesPagerAdapter(getSupportFragmentManager(), filters);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip reads its labels from getPageTitle, so the adapter must be set first.
        getTabLayout().setupWithViewPager(viewPager);
    }

    @Override
    public void displayFilter(FilterType filter, int position) {
        // Only the position selects the page, so it has to be the filter's index in the list
        // passed to setupVenueFilters.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void currentVenueAvailable(boolean enabled) {
        // The presenter's useCurrentVenue has no action yet, so no "current venue" choice is
        // offered.
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context that presenters use.
        return this;
    }

    /**
     * One VenuesListFragment per filter, in the presenter's order, each with its own presenter.
     */
    private class VenuesPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept only to label tabs; index i of each of the three lists belongs to the same filter.
         */
        private final List<FilterType> filters;
        private final List<VenuesListFragment> fragments = new ArrayList<>();
        /**
         * Holds presenters by page so that a fragment the manager recreates can be rewired to the
         * existing presenter.
         */
        private final List<IVenuePresenter> presenters = new ArrayList<>();

        VenuesPagerAdapter(FragmentManager manager, List<FilterType> filters) {
            super(manager);
            this.filters = filters;
            for (FilterType filter : filters) {
                VenuesListFragment fragment = new VenuesListFragment();
                // FilterTypeNearest gets NearestVenuesPresenter, and every other filter value gets
                // AllVenuesPresenter with the activity's loader manager. For filters [All,
                // Nearest], page 0 lists all venues and page 1 the nearest ones.
                IVenuePresenter venuePresenter = filter == FilterType.FilterTypeNearest
                        ? new NearestVenuesPresenter(VenueSelectActivity.this)
                        : new AllVenuesPresenter(VenueSelectActivity.this, getSupportLoaderManager());
                // Wired both ways: the presenter pushes data to the fragment, and the fragment
                // calls back to the presenter.
                venuePresenter.setView(fragment);
                fragment.setupWithPresenter(venuePresenter);
                fragments.add(fragment);
                presenters.add(venuePresenter);
            }
        }

        VenuesListFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment the fragment manager already holds for this page,
            // and calls getItem only when there is none.
            VenuesListFragment fragment = (VenuesListFragment) super.instantiateItem(container, position);
            if (fragment != fragments.get(position)) {
                // A fragment restored by the fragment manager takes this page's presenter.
                IVenuePresenter venuePresenter = presenters.get(position);
                venuePresenter.setView(fragment);
                fragment.setupWithPresenter(venuePresenter);
                // Replacing the list entry keeps getFragment, and with it the search box, aimed at
                // the instance that is on screen.
                fragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment rather than a new one, so the wiring done in the
            // constructor is kept.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Equals the number of filters, since one fragment was built per filter.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Nearest shows nearest_venues; any other filter shows all_venues.
            return getString(filters.get(position) == FilterType.FilterTypeNearest ? R.string.nearest_venues : R.string.all_venues);
        }
    }
}
