/*
 * Signals that a building load finished and whether it failed. The flag can still be changed
 * afterwards through its setter.
 */
package ae.solsanex.dmat.capitalguide.events.location.indoors;

public class IndoorsBuildingLoadedEvent {

    public IndoorsBuildingLoadedEvent(boolean withError) {
        this.withError = withError;
    }

    private boolean withError;

    public boolean isWithError() {
        return withError;
    }

    public void setWithError(boolean withError) {
        this.withError = withError;
    }
}
