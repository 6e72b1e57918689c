/*
 * Declares what a screen must do to show and hide user-facing dialogs and notices, such as
 * permission prompts, GPS and Wi-Fi instructions, battery and sync status and friend requests.
 * Some notices have matching show and hide methods, and destroy is declared alongside them.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs.view;

public interface NotificationView {
    void showLocationPermissionDialog();
    void showServerNotResponse();
    void showUpdatesAvailableDialog();
    void showGPSInstructions();
    void showWifiInstructions();
    void showLowBattery();
    void hideLowBattery();
    void showDialogNoSensors();
    void showDialogFriendRequest(final String name, final String username);
    void showAdsInfo();
    void showOldGPSCheckProvidersInstructions();
    void showSyncLoadingProgress();
    void hideSyncLoadingProgress();
    void showShowGuestMode();
    void hideGPSInstructions();
    void hideWifiInstructions();
    void destroy();
    void hideServerNotResponse();
}
