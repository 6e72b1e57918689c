/*
 * Row-level contract the profile list adapter calls. It covers the layout id, holder creation,
 * one-time row setup and per-row cursor binding, plus deleting an item by id and a mode flag.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.base.adapters.BaseViewHolder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface IListItemPresenter {

    int itemLayoutResource();

    BaseViewHolder itemViewHolder(View convertView);

    void itemViewHolderInit(View convertView);

    void itemViewHolderBind(View convertView, Context context, Cursor item);

    void deleteItem(int itemId);

    boolean allProfileDataMode();

}
