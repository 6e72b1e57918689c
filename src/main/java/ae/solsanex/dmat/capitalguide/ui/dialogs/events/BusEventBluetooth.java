/*
 * Empty class with no fields or methods, usable only as a marker type.
 */
package ae.solsanex.dmat.capitalguide.ui.dialogs.events;

public class BusEventBluetooth {
}
