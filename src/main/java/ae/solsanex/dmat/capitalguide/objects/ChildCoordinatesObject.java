package ae.solsanex.dmat.capitalguide.objects;

/**
 * A child's indoor position from the location socket: venue (mall) id, x, y, z and the time it
 * was received in milliseconds.
 */
public class ChildCoordinatesObject {
    private String child_id;
    private String mall_id;
    private String x;
    private String y;
    private String z;
    private long updated_at;

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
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

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }
}
