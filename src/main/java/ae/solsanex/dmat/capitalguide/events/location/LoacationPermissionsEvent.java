/*
 * Immutable holder of one permission outcome, set in the constructor and read back through
 * isAllowed.
 */
package ae.solsanex.dmat.capitalguide.events.location;

/**
 * Result of the location permission request.
 */
public class LoacationPermissionsEvent {
    private boolean allowed;

    public LoacationPermissionsEvent(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
