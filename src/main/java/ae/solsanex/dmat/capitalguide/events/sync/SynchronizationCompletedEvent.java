/*
 * Holds no state; the explicit empty constructor matches the default one.
 */
package ae.solsanex.dmat.capitalguide.events.sync;

/**
 * Synchronization Event
 */

public class SynchronizationCompletedEvent {
    public SynchronizationCompletedEvent() {
    }
}
