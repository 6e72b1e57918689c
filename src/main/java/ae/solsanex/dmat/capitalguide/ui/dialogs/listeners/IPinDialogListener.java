/*
 * Callback receiving an object to go to, plus an enum tag telling which kind of object it is.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs.listeners;

public interface IPinDialogListener {

    void onGoTo(Object object, PinObjectType type);

    enum PinObjectType {
        FACILITY,
        PRODUCT,
        PLACEMENT,
        PROFILE_OBJECTS,
        SPACE
    }

}
