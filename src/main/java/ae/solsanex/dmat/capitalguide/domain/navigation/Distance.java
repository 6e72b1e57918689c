package ae.solsanex.dmat.capitalguide.domain.navigation;

/**
 * A distance in whole metres for voice prompts.
 */
public class Distance {
    private int distance;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
