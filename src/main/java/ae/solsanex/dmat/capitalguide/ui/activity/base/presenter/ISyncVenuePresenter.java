/*
 * Drives a venue sync: attach a view first, then start by numeric id, and detach when finished.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.base.presenter;

import ae.solsanex.dmat.capitalguide.ui.activity.base.view.ISyncView;

public interface ISyncVenuePresenter {

    void setupWithView(ISyncView view);

    void startSyncForVenue(long venueId);

    void destroyView();
}
