/*
 * Empty event class with no fields; posting an instance is the entire signal.
 */
package ae.solsanex.dmat.capitalguide.events;

public class LowBatteryEvent {
}
