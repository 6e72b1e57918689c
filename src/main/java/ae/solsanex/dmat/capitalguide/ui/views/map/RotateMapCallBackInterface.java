package ae.solsanex.dmat.capitalguide.ui.views.map;

/**
 * helps handling map rotation callbacks to hand them to other views
 */
public interface RotateMapCallBackInterface {
    /**
     * Receives the map's rotation in degrees so other views can turn along with it.
     */
    public void rotateMapDegrees(float degrees);
}
