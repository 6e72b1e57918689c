/*
 * View contract for the navigation search screen. The presenter reports whether a current location
 * option can be shown, supplies the category list, selects a category by index, and passes on a
 * point picked through QR.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views;

import ae.solsanex.dmat.capitalguide.ui.activity.base.view.IView;
import ae.solsanex.dmat.capitalguide.ui.activity.googlmap.model.PointRouteObject;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.model.SearchCategory;

import java.util.List;

public interface INavigateSearchView extends IView {

    void currentLocationAvailable(boolean showCurrentLocationOption);
    void setupWithCategories(List<SearchCategory> category);
    /**
     * The index is the category's position in the list given to setupWithCategories.
     */
    void displayCategory(SearchCategory category, int index);
    void handleQrSelection(PointRouteObject point);

}
