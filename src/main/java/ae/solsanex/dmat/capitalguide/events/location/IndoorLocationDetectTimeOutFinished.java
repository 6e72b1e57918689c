/*
 * Event with no fields; only its type tells receivers what happened.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorLocationDetectTimeOutFinished {

    public IndoorLocationDetectTimeOutFinished() {
    }
}
