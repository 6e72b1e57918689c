/*
 * Cursor-backed list adapter that hands every row decision to an IListItemPresenter. The presenter
 * supplies the layout, builds the view holder and initialises each new row once. It then binds
 * cursor data on every bind, recycled rows included.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.adapters;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.ui.activity.base.presenter.IListItemPresenter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public class BaseProfileListsAdapter extends CursorAdapter {

    protected static final String TAG = "BaseProfileObjectAdapter";
    private IListItemPresenter itemPresenter;

    public BaseProfileListsAdapter(Context context, IListItemPresenter itemPresenter) {
        // Starts with no cursor, so the list is empty until one is supplied; the flag registers a
        // content observer on that cursor once it is set.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.itemPresenter = itemPresenter;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View convertView = createListViewItem(parent, this.itemPresenter.itemLayoutResource());
        itemPresenter.itemViewHolderInit(convertView);
        return convertView;
    }

    @NonNull
    private View createListViewItem(ViewGroup parent, int layout) {
        final View convertView = LayoutInflater.from(parent.getContext()).inflate(layout, null, false);
        BaseViewHolder viewHolder = this.itemPresenter.itemViewHolder(convertView);
        // The holder is attached under its dedicated tag id before itemViewHolderInit receives the
        // view.
        convertView.setTag(R.id.view_holder_id, viewHolder);
        return convertView;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        itemPresenter.itemViewHolderBind(convertView, context, cursor);
    }
}
