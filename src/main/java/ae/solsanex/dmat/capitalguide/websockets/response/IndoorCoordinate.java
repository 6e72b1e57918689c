package ae.solsanex.dmat.capitalguide.websockets.response;

/**
 * An indoor position: x and y in floor pixels, z the floor level.
 */
public class IndoorCoordinate {

    private long x;

    private long y;

    private long z;

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    public long getZ() {
        return z;
    }
}
