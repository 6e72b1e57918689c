package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

/**
 * Public factory which generates {@link Paint} objects for overlays
 */
public class OverlayStyleBuilder {

    /**
     * Generator for cluster text paint
     * Paint depends on sp font size
     *
     * @param context - the app context
     * @return - text cluster paint
     */
    public static Paint facilityClusterTextPaint(Context context) {
        // getDimensionPixelSize already returns whole pixels. Cluster text is 8 px larger than
        // titles: 36 becomes 44.
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.facility_title_font_size);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize + 8);
        textPaint.setAntiAlias(true);
        // CENTER alignment makes drawText's x the horizontal centre, which drawCluster relies on.
        textPaint.setTextAlign(Paint.Align.CENTER);

        return textPaint;
    }

    /**
     * Generator for facility text paint
     * Paint depends on sp font size
     *
     * @param context - the app context
     * @return facility text paint
     */
    public static Paint facilityTitlePaint(Context context) {
        // Default left alignment; drawFacilityTitle centres the label itself.
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.facility_title_font_size);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        return textPaint;
    }

    /**
     * Generator for facility cluster drawing background paint
     */
    public static Paint facilityClusterBackgroundPaint() {
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.LTGRAY);
        circlePaint.setAntiAlias(true);

        return circlePaint;
    }

    /**
     * Generator for non-selected facility drawing walls paint
     */
    public static Paint facilityWallsPaint() {
        Paint facilityWallsPaint = new Paint();
        facilityWallsPaint.setColor(Color.GRAY);
        // 102 of 255 is about 40% opacity. drawFacility sets color and alpha again on every
        // facility.
        facilityWallsPaint.setAlpha(102);
        facilityWallsPaint.setStyle(Paint.Style.FILL);
        return facilityWallsPaint;
    }

    /**
     * Generator for path drawing paint
     */
    public static Paint routePathPaint() {
        Paint routePathPaint = new Paint();
        routePathPaint.setColor(Color.BLUE);
        routePathPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is in canvas pixels.
        routePathPaint.setStrokeWidth(8.0f);

        return routePathPaint;
    }

    /**
     * Generator for path starting point paint
     *
     * @param context - the app context
     */
    public static Paint routeStartPointPaint(Context context) {
        // Resolves the color resource for the current theme via the support library.
        int color = ContextCompat.getColor(context, R.color.route_start_point_color);
        Paint startPaint = new Paint();
        startPaint.setColor(color);
        startPaint.setStyle(Paint.Style.FILL);

        return startPaint;
    }

    /**
     * Generator for location projection paint
     */
    public static Paint locationProjectionPaint() {
        Paint projectionPaint = new Paint();
        projectionPaint.setColor(Color.GRAY);
        projectionPaint.setStyle(Paint.Style.FILL);
        return projectionPaint;
    }
}
