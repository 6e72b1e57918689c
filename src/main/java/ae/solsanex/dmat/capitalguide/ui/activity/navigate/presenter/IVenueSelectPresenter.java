package ae.solsanex.dmat.capitalguide.ui.activity.navigate.presenter;

/**
 * Drives venue selection: use the current venue, or pick a tab by index.
 */
public interface IVenueSelectPresenter {

    /**
     * Use current venue
     */
    void useCurrentVenue();

    /**
     * Tab with index selected
     *
     * @param index - Tab index
     */
    void selectTabWithIndex(int index);
}
