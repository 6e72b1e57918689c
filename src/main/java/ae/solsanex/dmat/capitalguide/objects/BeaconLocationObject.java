/*
 * Value pair of a mall id and a floor id, equal when both ids match, so it can serve as a hash
 * key.
 */
package ae.solsanex.dmat.capitalguide.objects;

public class BeaconLocationObject {

    private long mallId;
    private long floorId;

    public BeaconLocationObject(long mallId, long floorId) {
        this.mallId = mallId;
        this.floorId = floorId;
    }

    public long getFloorId() {
        return floorId;
    }

    public long getMallId() {
        return mallId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BeaconLocationObject) {
            BeaconLocationObject palec = (BeaconLocationObject) o;
            if (this.getFloorId() == palec.getFloorId() && this.getMallId() == palec.getMallId()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {

        // Combines both ids as a long, then truncates to int; equal pairs always hash alike.
        // Example: mallId 3, floorId 5 gives 21*3+5 = 68.
        return (int) (21 * getMallId() + getFloorId());

    }

}
