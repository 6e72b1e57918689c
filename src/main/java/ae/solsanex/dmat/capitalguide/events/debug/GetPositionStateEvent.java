/*
 * Event in the debug package with no fields; its type alone is the message.
 */
package ae.solsanex.dmat.capitalguide.events.debug;

public class GetPositionStateEvent
{
    public GetPositionStateEvent()
    {
    }
}
