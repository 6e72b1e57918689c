/*
 * Base row holder whose constructor binds a subclass's ButterKnife-annotated fields to views
 * inside the row.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class BaseViewHolder {

    public BaseViewHolder(View convertView) {
        ButterKnife.bind(this, convertView);
    }
}
