package ae.solsanex.dmat.capitalguide.events.sync;

/**
 * Venue Synchronization Complete Event
 */

public class VenueSyncComplete {
    /**
     * Carries no data; posting the event is the signal.
     */
    public VenueSyncComplete() {
    }
}
