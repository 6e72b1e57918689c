package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

/**
 * An entrance of a shop at (px, py); Gson maps the fields by name.
 */
public class Entry
{
    int id;

    float px;

    float py;

    public int getId() {
        return id;
    }

    public float getPx() {
        return px;
    }

    public float getPy() {
        return py;
    }
}
