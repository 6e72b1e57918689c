package ae.solsanex.dmat.capitalguide.events.location.indoors;

/**
 * Indoor Left Building Event
 */

public class IndoorsLeftBuildingEvent {


    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public IndoorsLeftBuildingEvent() {
    }

}
