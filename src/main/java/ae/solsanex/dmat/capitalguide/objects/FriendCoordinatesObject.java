package ae.solsanex.dmat.capitalguide.objects;

/**
 * A friend's indoor position from the location socket: venue (mall) id, x, y, z and the time it
 * was received in milliseconds.
 */
public class FriendCoordinatesObject {
    private String friend_id;
    private String mall_id;
    private String x;
    private String y;
    private String z;
    private long inMallTimeInMS;

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getMall_id() {
        return mall_id;
    }

    public void setMall_id(String mall_id) {
        this.mall_id = mall_id;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public long getInMallTimeInMS() {
        return inMallTimeInMS;
    }

    public void setInMallTimeInMS(long inMallTimeInMS) {
        this.inMallTimeInMS = inMallTimeInMS;
    }
}
