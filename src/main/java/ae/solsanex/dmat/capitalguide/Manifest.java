package ae.solsanex.dmat.capitalguide;

/**
 * Holds the package-scoped C2D_MESSAGE permission name.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ae.solsanex.dmat.capitalguide.permission.C2D_MESSAGE";
  }
}
