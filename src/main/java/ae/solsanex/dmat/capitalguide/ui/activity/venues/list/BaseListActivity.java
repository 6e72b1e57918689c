/*
 * Shared base for the venue list screens. It holds the bound list view and no-data label, lets
 * subclasses install an adapter and an item-click listener on that list, and hides the soft
 * keyboard when the search area is touched. The bound fields can only be used after ButterKnife
 * has bound this activity to the inflated list layout.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.venues.list;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

public abstract class BaseListActivity extends BaseActivity {

    @BindView(R.id.fragment_list_data_list)
    protected ListView listView;

    @BindView(R.id.fragment_list_no_data_text)
    protected TextView noDataTextView;

    /**
     * Inflates the list layout without attaching it to the container, then binds listView and
     * noDataTextView from that inflated tree.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_list_layout, container, false);

        ButterKnife.bind(this, contentView);

        return contentView;
    }

    /**
     * Both setters are final and dereference listView, so they only work after binding has run.
     */
    protected final void setListAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Passing null removes the listener, which subclasses do in onDestroy.
     */
    protected final void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Runs for every touch event on the search layout, so each down, move and up hides the
     * keyboard. Returning true consumes the event for that view.
     */
    @OnTouch(R.id.activity_base_list_search_layout)
    boolean onFreeSpaceTaped() {
        //just disable taps to child views.
        hideSoftKeyboard();
        return true;
    }
}
