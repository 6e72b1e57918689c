/*
 * Hosts a two-page pager under the tab strip of the venue menu screen. The adapter creates the
 * pages on demand, facilities at position 0 and products at position 1, and switching tabs hides
 * the keyboard. The pager binding is released in onDestroy.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.search;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.venues.VenueWithMenuActivity;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.FacilitySearchFragment;
import ae.solsanex.dmat.capitalguide.ui.fragment.venue.search.ProductSearchFragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Search inside the selected venue, from the venue menu: a facilities tab and a products tab. The
 * pages search the venue's local data (no "all venues" argument) and each brings its own search
 * box.
 */
public class VenueSearchActivity extends VenueWithMenuActivity {

    @BindView(R.id.venue_search_view_pager)
    protected ViewPager viewPager;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold venue_search_view_pager for the bind to succeed.
        View contentView = inflateLayoutResource(R.layout.activity_venue_search);
        unbinder = ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.search);
        // Passes this screen's button id to the base activity's menu.
        setSelectedBackground(R.id.venue_search_button);

        // The adapter is set before setupWithViewPager so the tabs can take their labels from
        // getPageTitle.
        viewPager.setAdapter(new VenueSearchPagerAdapter(getSupportFragmentManager()));
        displayTabLayout();
        getTabLayout().setupWithViewPager(viewPager);
        // Each page has its own search box, so a keyboard opened on one page would otherwise stay
        // up after switching to the other.
        getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
    public void onDestroy() {
        // Nulls the pager before the base teardown; calling it twice would throw.
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Page 0 searches facilities, page 1 products.
     */
    private class VenueSearchPagerAdapter extends FragmentPagerAdapter {

        VenueSearchPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment only when the fragment manager holds none for the position;
            // any position other than 0 yields the products page.
            return position == 0 ? new FacilitySearchFragment() : new ProductSearchFragment();
        }

        @Override
        public int getCount() {
            // Must agree with the two cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.facility : R.string.products);
        }
    }
}
