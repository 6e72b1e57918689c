package ae.solsanex.dmat.capitalguide;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ae.solsanex.dmat.capitalguide";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.2";
  public static final String API_VERSION = "v3";
  public static final String GOOLE_API_ENDPOINT = "https://maps.googleapis.com";
  public static final String SOCKET_ADDRESS = "https://api.example";
  public static final String SOCKET_VERSION = "v2";
  public static final String GIT_COMMIT = "0c9b490";
  public static final String HOST = "https://api.example";
}
