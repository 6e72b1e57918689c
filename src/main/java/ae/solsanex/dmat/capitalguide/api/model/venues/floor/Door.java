package ae.solsanex.dmat.capitalguide.api.model.venues.floor;

/**
 * A door or exit of a floor: its position (px, py) and its width; Gson maps the fields by name.
 */
public class Door
{
    float px;

    float py;

    float width;

    public float getPx() {
        return px;
    }

    public float getPy() {
        return py;
    }

    public float getWidth() {
        return width;
    }
}
