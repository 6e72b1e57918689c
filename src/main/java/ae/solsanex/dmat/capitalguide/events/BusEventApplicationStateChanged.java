/*
 * Event object carrying whether the application is now in the foreground.
 */
package ae.solsanex.dmat.capitalguide.events;

public class BusEventApplicationStateChanged {
    public boolean isInForeground;

    public BusEventApplicationStateChanged(boolean isInForeground) {
        this.isInForeground = isInForeground;
    }
}
