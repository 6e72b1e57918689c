/*
 * View contract for the navigate screen. It shows the start and end points, refreshes the pointer,
 * and runs two separate indicators: a plain loading spinner and a routing progress view driven by
 * an integer progress. It also hides the route preview and shows info messages.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views;

import ae.solsanex.dmat.capitalguide.ui.activity.base.view.IView;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;

public interface INavigateView extends IView{

    void updatePointerView();
    void displayFromLocation(PointRouteObject point);
    void displayEndLocation(PointRouteObject point);
    void showLoadingProgress();
    void hideLoadingProgress();

    // Routing progress view
    void updateLoadingProgress(int progress);
    void showProgressView();
    void hideProgressView();
    void hideRoutePreview();
    void showInfoMessage(String message);
}
