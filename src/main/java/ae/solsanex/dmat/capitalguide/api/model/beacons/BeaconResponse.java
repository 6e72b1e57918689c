/*
 * Holds one beacon record read from JSON: its own id, the mall and floor ids it belongs to, the
 * major and minor numbers, the UUID string, and a prompt with an image link. It has getters only,
 * so Gson is the only thing that sets its values.
 */
package ae.solsanex.dmat.capitalguide.api.model.beacons;

/**
 * One beacon of the beacon sync; Gson maps the fields by name.
 */
public class BeaconResponse
{
    private long id;

    private long mall_id;

    private long floor_id;

    /**
     * Major and minor are primitive longs, so a key missing from the reply leaves 0 rather than
     * null.
     */
    private long major;

    private long minor;

    private String uuid;

    private String prompt;

    private String image_url;

    public long getId() {
        return id;
    }

    public long getMall_id() {
        return mall_id;
    }

    public long getFloor_id() {
        return floor_id;
    }

    public long getMajor() {
        return major;
    }

    public long getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getImage_url() {
        return image_url;
    }
}
