/*
 * Holds no state; the explicit empty constructor matches the default one.
 */
package ae.solsanex.dmat.capitalguide.events.sync;

/**
 * Synchronization started
 */

public class SynchronizationStartEvent {
    public SynchronizationStartEvent() {
    }
}
