/*
 * Shared constant values: HTML and color strings, intent and data keys, time spans in
 * milliseconds, capture mode codes and an ad expiry period in minutes. LocationUtil uses
 * FIVE_MINUTES_MILLISECONDS as its venue freshness window.
 */
package ae.solsanex.dmat.capitalguide.util;

public class Constants {

    public static final String COLOR_CODE = "<font color=\"#505c76\">Code: </font>";
    public static final String DARK_RED_COLOR = "#a81112";
    public static final String EMPTY_STRING = "";
    public static final String SPACE_STRING = " ";
    public static final String CAMERA_ACTION_KEY = "CAMERA_ACTION_KEY";
    public static final String CHILD_ID = "ChildId";
    public static final String CHILD_NAME = "Name";
    public static final String CHILD_CODE = "Code";
    public static final String CAR_ID = "ChildId";
    public static final String CAR_NAME = "Name";
    public static final String CAR_CODE = "Code";

    /**
     * 5 * 60 * 1000 = 300000 ms; isUserInVenue accepts an entry whose age is at most this value.
     */
    public static final long FIVE_MINUTES_MILLISECONDS = 5 * 60 * 1000;
    /**
     * 2 * 60 * 1000 + 30 * 1000 = 150000 ms.
     */
    public static final long TWO_AND_A_HALF_MINUTES_MILLISECONDS = 2 * 60 * 1000 + 30 * 1000;
    public static final long HALF_YEAR_MILLISECONDS = 15768000365L;

    public static final String CHILD_PHOTO_URL = "Child Photo";
    public static final int CAPTURING_PICTURE = 0;
    public static final int CAPTURING_VIDEO = 1;

    public static final int ADS_EXPIRE_PERIOD_IN_MINUTES = 60;

    public static final int CAMERA_PREVIEW_PORTRAIT_ORIENTATION = 90;
}
