/*
 * Event with no fields; its type alone is the message.
 */
package ae.solsanex.dmat.capitalguide.events.location;

public class IndoorCheckMallFloorChanged {

    public IndoorCheckMallFloorChanged() {
    }
}
