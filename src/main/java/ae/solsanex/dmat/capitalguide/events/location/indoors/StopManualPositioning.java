/*
 * Carries no data; only its type has meaning to a receiver.
 */
package ae.solsanex.dmat.capitalguide.events.location.indoors;

public class StopManualPositioning {}
