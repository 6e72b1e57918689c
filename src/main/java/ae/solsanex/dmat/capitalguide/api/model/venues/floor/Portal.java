/*
 * Holds a link between two points, each given as px, py and z floats; the fields are
 * package-private and are read through getters, with no setters.
 */
package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

public class Portal
{
    float from_px;

    float from_py;

    float from_z;

    float to_px;

    float to_py;

    float to_z;

    public float getFrom_px() {
        return from_px;
    }

    public float getFrom_py() {
        return from_py;
    }

    public float getFrom_z() {
        return from_z;
    }

    public float getTo_px() {
        return to_px;
    }

    public float getTo_py() {
        return to_py;
    }

    public float getTo_z() {
        return to_z;
    }
}
