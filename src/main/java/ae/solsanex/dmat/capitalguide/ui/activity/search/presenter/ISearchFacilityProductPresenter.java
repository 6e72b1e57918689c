/*
 * Contract between the search screen and its presenter: attach and detach the view, start a route
 * build to a facility or product in a venue, keep the current search text, and react to resume.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.search.presenter;

import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.activity.search.view.ISearchFacilityProductView;

public interface ISearchFacilityProductPresenter {
    void setView(ISearchFacilityProductView view);
    void unbindView();
    void startFacilityRoutBuild(Long selectedVenueId, FacilityObject selectedItem);
    void startProductRoutBuild(Long selectedVenueId, Long qrCodeId, ProductObject selectedItem);
    void setSearchText(String s);
    void onResume();
    String getCurrentSearchText();
}
