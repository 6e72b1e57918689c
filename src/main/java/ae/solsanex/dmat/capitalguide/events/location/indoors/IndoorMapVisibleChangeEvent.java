/*
 * Holds one boolean telling whether the indoor map is visible. The field is package-private, so
 * same-package code can also change it.
 */
package ae.solsanex.dmat.capitalguide.events.location.indoors;

public class IndoorMapVisibleChangeEvent {
    boolean isVisible;

    public IndoorMapVisibleChangeEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
