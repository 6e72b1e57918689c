package ae.solsanex.dmat.capitalguide.events;

/**
 * Posted after a child was deleted on the server, so the socket can announce the deletion.
 */
public class ChildDeleteEvent {
    private int childId;

    public ChildDeleteEvent(int childId) {
        this.childId = childId;
    }

    public int getChildId() {
        return childId;
    }
}
