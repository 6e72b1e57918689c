/*
 * View side of a profile screen: it supplies a Context, shows an untyped object and its location,
 * toggles progress, and launches intents for results.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter;

import android.content.Context;
import android.content.Intent;

public interface IProfileView {

    Context getContext();

    void bindView(Object object);

    void updateLocationData(Object object);

    void showProgressView();

    void hideProgressView();

    void startIntentForResult(Intent intent, int requestCode);

}
