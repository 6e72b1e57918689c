/*
 * Holds one pixel position with its floor and venue ID as longs, stamped with the wall-clock time
 * of construction. Equality and hashing ignore the timestamp, so two fixes taken at different
 * times can compare equal.
 */
package ae.solsanex.dmat.capitalguide.navigation;

public class LocationObject {

    private long pxX;
    private long pxY;
    private long floor;
    private long venueID;
    private long timeStamp;

    public LocationObject(long pxX, long pxY, long floor, long venueID) {
        this.pxX = pxX;
        this.pxY = pxY;
        this.floor = floor;
        this.venueID = venueID;
        // There is no setter for the timestamp, so it always records creation time. The averaging
        // code uses it to pick the freshest floor.
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Floor -9999 marks an unknown fix. The averaging code skips that floor when samples span
     * several floors.
     */
    public static LocationObject createUndefinedLocationObject(){
        return new LocationObject(-1,-1,-9999,-1l);
    }

    public long getPxX() {
        return pxX;
    }

    public void setPxX(long pxX) {
        this.pxX = pxX;
    }

    public long getPxY() {
        return pxY;
    }

    public void setPxY(long pxY) {
        this.pxY = pxY;
    }

    public long getFloor() {
        return floor;
    }

    public void setFloor(long floor) {
        this.floor = floor;
    }

    public long getVenueID() {
        return venueID;
    }

    public void setVenueID(long venueID) {
        this.venueID = venueID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if(other instanceof LocationObject){
            LocationObject that = (LocationObject)other;
            if(this.getPxX() ==that.getPxX() && this.getPxY()==that.getPxY() && this.getFloor() == that.getFloor() && this.getVenueID() == that.getVenueID()){
                result = true;
            } else{
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Leaves out the venue ID, which equals checks, so objects that differ only by venue share
        // a hash. Objects that are equal still always hash alike.
        return (int)this.getPxX() + 21 + (int)this.getPxY() + (int)this.getFloor();
    }

    @Override
    public String toString() {
        return "LocationObject " +
                "pX=" + pxX +
                " py=" + pxY +
                " floor=" + floor +
                " venue=" + venueID;
    }
}
