/*
 * Names, by string ID, the venue in which positioning starts; the ID is fixed at construction.
 */
package ae.solsanex.dmat.capitalguide.events.location.indoors;

public class StartPositioningInVenue {
    private String venueId;

    public StartPositioningInVenue(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueId() {
        return venueId;
    }
}
