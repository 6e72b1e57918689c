package ae.solsanex.dmat.capitalguide.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final long FIVE_MINUTES_MS = 5 * 60 * 1000;

    /**
     * The date format of the API, the same one RestClient gives Gson. The 'Z' means UTC.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";

    /**
     * Format of the HTTP Date header (RFC 1123).
     */
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * Current Unix time in seconds, the unit of the server's sync timestamps.
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTimeInMillSeconds() {
        return System.currentTimeMillis();
    }

    /**
     * The moment five minutes ago in milliseconds; older in_mall_time values mean the position is
     * out of date.
     */
    public static long getFiveMinutesAgo() {
        return currentTimeInMillSeconds() - FIVE_MINUTES_MS;
    }

    /**
     * Parses a date in the API format. A missing or unreadable date gives 0.
     */
    public static long convertDateToMilliseconds(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return createFormat(SERVER_DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Turns the value of an HTTP Date header into the API date format. An unreadable value is
     * returned as it is.
     */
    public static String getStringDateFromServer(String httpDate) {
        try {
            Date date = createFormat(HTTP_DATE_FORMAT).parse(httpDate);
            return createFormat(SERVER_DATE_FORMAT).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return httpDate;
        }
    }

    private static SimpleDateFormat createFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
