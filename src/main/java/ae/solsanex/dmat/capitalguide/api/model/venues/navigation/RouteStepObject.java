package ae.solsanex.dmat.capitalguide.api.model.venues.navigation;

/**
 * One point of an indoor route: its position (px, py) on floor z, the turn angle in degrees at
 * this point, and the millimetre-to-pixel scale of the floor.
 */
public class RouteStepObject
{
    private double px;

    private double py;

    private long z;

    private double angle;

    private double scaleMMtoPX;

    public RouteStepObject(double px, double py) {
        this.px = px;
        this.py = py;
    }

    public double getPx() {
        return px;
    }

    public void setPx(double px) {
        this.px = px;
    }

    public double getPy() {
        return py;
    }

    public void setPy(double py) {
        this.py = py;
    }

    public long getZ() {
        return z;
    }

    public double getAngle() {
        return angle;
    }

    public double getScaleMMtoPX() {
        return scaleMMtoPX;
    }

    public void setScaleMMtoPX(double scaleMMtoPX) {
        this.scaleMMtoPX = scaleMMtoPX;
    }

    /**
     * Two steps are equal when they are at the same point of the same floor.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RouteStepObject that = (RouteStepObject) o;

        return Double.compare(that.px, px) == 0
                && Double.compare(that.py, py) == 0
                && z == that.z;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(px);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(py);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        result = 31 * result + (int) (z ^ (z >>> 32));
        return result;
    }
}
