/*
 * Event that carries an IndoorManager.ActiveProvider value, passed through the constructor into a
 * public, mutable field.
 */
package ae.solsanex.dmat.capitalguide.events;

import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;

public class CurrentProviderStateEvent {
    public IndoorManager.ActiveProvider activeProvider;

    public CurrentProviderStateEvent(IndoorManager.ActiveProvider activeProvider) {
        this.activeProvider = activeProvider;
    }


}
