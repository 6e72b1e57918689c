/*
 * Shows friend requests on two ViewPager pages, inbox and outbox, with the base screen's tab bar
 * showing their titles. onCreate inflates the layout into the base frame, binds the views against
 * it, and sets the pager adapter before linking the tab bar, because setupWithViewPager builds the
 * tabs from the adapter. The side menu is turned off, so the home button works as back.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.friends;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;
import ae.solsanex.dmat.capitalguide.ui.fragment.request.RequestsFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

/**
 * Friend requests: two tabs, the requests sent to the user (inbox) and the ones the user sent
 * (outbox), each a RequestsFragment.
 */
public class RequestsActivity extends BaseActivity {

    @BindView(R.id.requests_viewpager)
    protected ViewPager viewPager;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = inflateLayoutResource(R.layout.activity_requests);
        // Views are bound against the inflated root, not the whole window.
        unbinder = ButterKnife.bind(this, contentView);
        setScreenTitle(R.string.label_friend_requests);

        // The adapter uses the activity's fragment manager, which keeps the page fragments and
        // reuses them, so getItem runs only for a page that has no fragment yet.
        viewPager.setAdapter(new RequestsPagerAdapter(getSupportFragmentManager()));
        displayTabLayout();
        // This must follow setAdapter: the tabs come from the adapter's count and page titles, and
        // without an adapter no tabs appear.
        getTabLayout().setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected boolean hideNavigationMenu() {
        // The base reads this in onPostCreate and locks the side menu closed.
        return true;
    }

    /**
     * Tapping free space hides the keyboard. Returning true consumes the touch.
     */
    @OnTouch(R.id.activity_requests_layout)
    boolean onFreeSpaceTaped() {
        hideSoftKeyboard();
        return true;
    }

    /**
     * Page 0 is the inbox, page 1 the outbox.
     */
    private class RequestsPagerAdapter extends FragmentPagerAdapter {

        RequestsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The request type in the arguments is the only thing that tells the two fragments
            // apart.
            RequestsFragment fragment = new RequestsFragment();
            Bundle arguments = new Bundle();
            // Position 0 gives the inbox and any other position the outbox; with a count of two,
            // that is only position 1.
            arguments.putString(RequestsFragment.EXTRA_KEY_REQUEST_TYPE, position == 0
                    ? RequestsFragment.EXTRA_VALUE_REQUEST_INBOX : RequestsFragment.EXTRA_VALUE_REQUEST_OUTBOX);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must match the two positions that getItem and getPageTitle tell apart.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This uses the same 0-or-other rule as getItem, so each tab title matches its page.
            return getString(position == 0 ? R.string.label_requests_inbox : R.string.label_requests_outbox);
        }
    }
}
