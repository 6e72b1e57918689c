/*
 * Event reporting network availability; the flag is set once by the constructor and, having no
 * setter, is only read afterwards.
 */
package ae.solsanex.dmat.capitalguide.events;

public class NetworkStateChangedEvent {
    private boolean available;

    public NetworkStateChangedEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
