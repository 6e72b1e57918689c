/*
 * Sets up the venue selection screen with two filter tabs, All and Nearest, and shows All first.
 * It also tells the view whether a stored indoor location makes the current venue usable. All of
 * this runs from the constructor, so the view must accept setupVenueFilters, displayFilter and
 * getContext calls while the presenter is being built.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.impl;

import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter.IVenueSelectPresenter;
import ae.solsanex.dmat.capitalguide.ui.activity.navigate.views.IVenueSelectView;

import java.util.ArrayList;
import java.util.List;

public class VenueSelectPresenter implements IVenueSelectPresenter {

    private IVenueSelectView view;
    
    /**
     * A tab index maps to a position in this list (0 All, 1 Nearest), not to the enum's ordinal.
     */
    private List<IVenueSelectView.FilterType> filtersList;
    private IVenueSelectView.FilterType currentFilter;

    public VenueSelectPresenter(IVenueSelectView view) {
        this.view = view;
        initialize();
    }

    private void initialize() {
        filtersList = new ArrayList<>();
        filtersList.add(IVenueSelectView.FilterType.FilterTypeAll);
        filtersList.add(IVenueSelectView.FilterType.FilterTypeNearest);

        view.setupVenueFilters(filtersList);
        currentFilter = filtersList.get(0);
        view.displayFilter(currentFilter, 0);
        checkCurrentIndoorLocationAvailability();
    }

    @Override
    public void selectTabWithIndex(int index) {
        // An index outside 0..1 throws IndexOutOfBoundsException.
        currentFilter = filtersList.get(index);
        view.displayFilter(currentFilter, index);
    }

    @Override
    public void useCurrentVenue() {
        
    }
    
    private void checkCurrentIndoorLocationAvailability() {
        long venueId = -1;

        long indoorLocationVenueId = PreferencesManager.getIndoorLocationVenue(view.getContext());
        long indoorLocationX = PreferencesManager.getIndoorLocationX(view.getContext());
        long indoorLocationY = PreferencesManager.getIndoorLocationY(view.getContext());
        long indoorLocationZ = PreferencesManager.getIndoorLocationZ(view.getContext());

        // The stored venue counts only when none of X, Y and Z equals its sentinel (-1, -1,
        // -9999). For example, X=5, Y=3, Z=0 with venue 12 enables the option. A stored venue id
        // of -1 still disables it.
        if (indoorLocationX != -1 && indoorLocationY != -1 && indoorLocationZ != -9999)
            venueId = indoorLocationVenueId;

        view.currentVenueAvailable(venueId != -1);
    }

}
