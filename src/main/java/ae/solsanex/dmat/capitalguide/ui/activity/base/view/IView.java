/*
 * Base view contract: a view must supply an Android Context.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.view;

import android.content.Context;

public interface IView {

    Context getContext();
}
