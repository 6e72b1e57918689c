package ae.solsanex.dmat.capitalguide;

/**
 * Holds the package-scoped permission names: C2D_MESSAGE, and BEACON_SCAN, which the beacon scan
 * broadcasts between the app's processes are sent and registered with, so that no other app can
 * send or read them.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ae.solsanex.dmat.capitalguide.permission.C2D_MESSAGE";
    public static final String BEACON_SCAN = "ae.solsanex.dmat.capitalguide.permission.BEACON_SCAN";
  }
}
