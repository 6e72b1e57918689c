/*
 * View contract for venue selection. It receives the filter list, shows a filter at a list
 * position, and enables or disables the current venue option. It supplies the Context used for
 * preference lookups.
 */
package ae.solsanex.dmat.capitalguide.ui.activity.navigate.views;

import android.content.Context;

import java.util.List;

public interface IVenueSelectView {
    
    /**
     * The constant order differs from the presenter's list order, so positions are not ordinals.
     */
    enum FilterType {
        FilterTypeNearest,
        FilterTypeAll
    }

    void setupVenueFilters(List<FilterType> filters);
    void displayFilter(FilterType filter, int position);
    void currentVenueAvailable(boolean enabled);

    Context getContext();
}
