/*
 * Holds one beacon reading (proximity UUID, major, minor, distance) with a readable toString for
 * logging.
 */
package ae.solsanex.dmat.capitalguide.objects;

public class BeaconObject {
	
	private String proximityUUID;
	private long major, minor;
	private double distance;
	
	public BeaconObject(String proximityUUID, long major, long minor, double distance) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.distance = distance;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public long getMajor() {
		return major;
	}

	public long getMinor() {
		return minor;
	}

	public double getDistance() {
		return distance;
	}
	
	@Override
	public String toString() {
		return "Beacon: " + proximityUUID + " mj=" + major + " mn=" + minor + " dist=" + distance + "\n";
	}

	@Override
	public int hashCode() {
		// Distance is left out of the hash; each long folds to int by XORing its high and low
		// halves. A null proximityUUID throws NullPointerException here.
		int result = proximityUUID.hashCode() + 17;
		result = 13 * result + (int)(major ^ (major >>> 32));
		result = 7 * result + (int)(minor ^ (minor >>> 32));
		return result;
	}
}
