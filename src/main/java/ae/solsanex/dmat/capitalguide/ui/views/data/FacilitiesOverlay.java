/*
 * Renders facilities on a map image as translucent filled wall polygons, each with a pin and a
 * name label, and groups them into counted circles when zoomed out. draw reads the current zoom
 * from the matrix: when it is more than 3 below maxScale, initClusterMatrix buckets facility
 * centres into a square grid sized from the view width and height. Grid cells holding several
 * facilities become cluster circles, and single ones are drawn as normal facilities; otherwise
 * every facility is drawn individually. Each drawn pin or cluster is stored as a rectangle in
 * listOverlayPins, so the base class's tap lookup returns the facility or the Cluster. The grid is
 * built only after a non-zero width has been set, and it is rebuilt only when the rounded scale
 * changes or after reset.
 */
package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;
import com.dravenor.net.model.NodeModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.floor.WallModel;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.ui.views.data.point.BaseMapPoint;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.dravenor.gl.utils.PinImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FacilitiesOverlay extends BaseOverlay {
    /**
     * Threshold between maxScale and the current scale: clustering is used only while the current
     * scale is more than this far below the maximum.
     */
    private static final float RANGE_TO_MAX_SCALE_NOT_CLATTERING = 3f;
    /**
     * Fallback pins for facilities without a loadable remote image; each stays null if the loader
     * returns no bitmap.
     */
    private Bitmap selectedFacilityBitmap;
    private Bitmap defaultFacilityBitmap;
    private Paint clusterPaint;
    private Paint clusterTextPaint;
    private Paint facilityTitlePaint;
    private Paint facilityWallsPaint;
    private Path wallPath;
    private int pinSize;
    /**
     * Rounded scale the current clusterMatrix was built for; 0 means no grid yet and forces a
     * rebuild on the next clustered draw.
     */
    float lastScale = 0;
    /**
     * Grid indexed [row][column] over scaled image coordinates; a cell is null when no facility
     * centre falls in it.
     */
    Cluster[][] clusterMatrix;
    int width;
    int height;

    private Collection<FacilityObject> facilities;

    public FacilitiesOverlay(Context context) {
        super();
        wallPath = new Path();
        pinSize = (int) context.getResources().getDimensionPixelSize(R.dimen.facility_pin_size);

        // Both pin variants are scaled once here to the same pinSize square, which drawFacility
        // uses to centre the pin.
        Bitmap bitmap = PinImageLoader.getBitmap(context, R.drawable.selected_facility_pin);
        if (bitmap != null) {
            selectedFacilityBitmap = Bitmap.createScaledBitmap(bitmap, pinSize, pinSize, false);
        }

        Bitmap bitmapDefault = PinImageLoader.getBitmap(context, R.drawable.default_facility_pin);
        if (bitmapDefault != null) {
            defaultFacilityBitmap = Bitmap.createScaledBitmap(bitmapDefault, pinSize, pinSize, false);
        }

        clusterPaint = OverlayStyleBuilder.facilityClusterBackgroundPaint();
        clusterTextPaint = OverlayStyleBuilder.facilityClusterTextPaint(context);
        facilityTitlePaint = OverlayStyleBuilder.facilityTitlePaint(context);
        facilityWallsPaint = OverlayStyleBuilder.facilityWallsPaint();
    }

    /**
     * Facility ids are strings, compared with the decimal form of selectedId, so 42 matches "42"
     * but not "042". Every match is selected and every other facility is deselected.
     */
    public void highlightFacility(int selectedId) {
        if (facilities != null) {
            for (FacilityObject facilityObject : facilities) {
                if (facilityObject.getId().equals(String.valueOf(selectedId))) {
                    facilityObject.setSelected(true);
                } else {
                    facilityObject.setSelected(false);
                }
            }
        }
    }

    /**
     * Zeroing lastScale makes the next clustered draw rebuild the grid even if the zoom is
     * unchanged.
     */
    @Override
    public void reset() {
        super.reset();
        lastScale = 0;
    }

    @Override
    public void freeResources() {
        super.freeResources();

        // Both fallback bitmaps are recycled here, so drawing after this call needs a new overlay.
        selectedFacilityBitmap.recycle();
        defaultFacilityBitmap.recycle();
    }

    public int getPinSize() {
        return pinSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /*
        setter/getter for collection of facilities
     */
    public Collection<FacilityObject> getFacilities() {
        return facilities;
    }

    /**
     * The cluster grid is not rebuilt here; it keeps the previous facilities until the rounded
     * scale changes or reset is called.
     */
    public void setFacilities(Collection<FacilityObject> facilities) {
        this.facilities = facilities;
    }

    /**
     * Calculating facilities clustering
     * Drawing of walls for each facility
     * And drawing marker bitmap for each facility
     *
     * @param canvas           - drawing canvas
     * @param context          - context
     * @param matrix           - transformation matrix
     * @param imageScaleFactor -image scale factor
     * @param maxScale         - max available scale
     */
    public void draw(Canvas canvas, Context context, Matrix matrix, float imageScaleFactor, float maxScale) {

        if (facilities == null) {
            return;
        }

        // The list is refilled during this draw, so tap lookups always match what was last drawn.
        listOverlayPins.clear();
        float[] f = new float[9];
        matrix.getValues(f);
        // f[0] is MSCALE_X and f[3] is MSKEW_Y, so this is the length of the mapped x unit vector:
        // the zoom factor even under rotation. With no rotation and a scale of 2, it gives 2.
        float scale = (float) Math.sqrt(f[0] * f[0] + f[3] * f[3]);

        // Example: with maxScale 8, a scale of 4 leaves a gap of 4 and clusters, while a scale of
        // 5.5 leaves 2.5 and draws every facility.
        if (maxScale - scale > RANGE_TO_MAX_SCALE_NOT_CLATTERING) {
            initClusterMatrix(matrix, scale, imageScaleFactor);
            for (int i = 0; i < clusterMatrix.length; i++) {
                for (int j = 0; j < clusterMatrix[i].length; j++) {
                    Cluster cluster = clusterMatrix[i][j];
                    if (cluster != null) {
                        // A cell is created only when a facility is added to it, so a cell with
                        // one facility is safe to read at index 0.
                        if (cluster.facilityObjects.size() > 1) {
                            listOverlayPins.add(drawCluster(canvas, cluster, matrix, imageScaleFactor));
                        } else {
                            drawFacilityOverlay(canvas, context, matrix, imageScaleFactor, cluster.facilityObjects.get(0));
                        }
                    }
                }
            }
        } else {
            // Facilities without walls, or without a centre, yield a null point here; the base tap
            // lookup skips null entries.
            for (FacilityObject facility : facilities) {
                drawFacilityOverlay(canvas, context, matrix, imageScaleFactor, facility);
            }
        }
    }

    private void drawFacilityOverlay(Canvas canvas, Context context, Matrix matrix, float imageScaleFactor, FacilityObject facility) {
        BaseMapPoint point = drawFacility(context, canvas, facility, imageScaleFactor, matrix);
        listOverlayPins.add(point);
    }

    /**
     * Draws one cluster as a filled circle with the facility count centred in it, and returns the
     * circle's bounding square as a tap target holding the Cluster.
     */
    private BaseMapPoint drawCluster(Canvas canvas, Cluster cluster, Matrix matrix, float imageScaleFactor) {
        // Text bounds define the cluster circle radius
        Rect textBound = new Rect();
        String size = String.valueOf(cluster.facilityObjects.size());
        clusterTextPaint.getTextBounds(size, 0, size.length(), textBound);

        // Facility centres are summed in scaled image coordinates and averaged, and the mean is
        // then mapped to the screen, so the circle sits at the group's centroid.
        long x = 0, y = 0;
        for (FacilityObject facilityObject : cluster.facilityObjects) {
            Point facilityPoint = getFacilityCenterPoint(facilityObject, imageScaleFactor);
            x += facilityPoint.x;
            y += facilityPoint.y;
        }
        float clusterX = (float) x / cluster.facilityObjects.size();
        float clusterY = (float) y / cluster.facilityObjects.size();
        float clusterXTransformed = (float) transformedX(clusterX, clusterY, matrix);
        float clusterYTransformed = (float) transformedY(clusterX, clusterY, matrix);

        // The radius grows with both the count text width and the count: a 20 px wide "12" gives
        // 20 + 12 * 3 = 56.
        int radius = textBound.width() + (cluster.facilityObjects.size() * 3);
        // drawText places the baseline at y, so the circle centre is raised by half the text
        // height to centre the text vertically; x is already centred by the paint's CENTER
        // alignment.
        float clusterYCircle = clusterYTransformed - (textBound.height() / 2);
        canvas.drawCircle(clusterXTransformed, clusterYCircle, radius, clusterPaint);
        canvas.drawText(size, clusterXTransformed, clusterYTransformed, clusterTextPaint);

        BaseMapPoint<Cluster> clusterData = new BaseMapPoint(cluster);
        // The tap rectangle is the square around the circle, not the circle itself.
        clusterData.set((int) clusterXTransformed - radius, (int) clusterYCircle - radius, (int) clusterXTransformed + radius, (int) clusterYCircle + radius);

        return clusterData;
    }

    /**
     * Rebuilds the cluster grid for the zoom rounded down to a multiple of 0.5, placing each
     * walled facility's centre into a square cell.
     */
    private void initClusterMatrix(Matrix matrix, float scale, float imageScaleFactor) {
        // Rounds down to a multiple of 0.5: 2.7 gives 2 + 0.5 = 2.5, and 2.3 gives 2.0. Below 1, x
        // is 0, the float remainder is NaN, both comparisons fail, and the result is 0.5.
        int x = (int) scale;
        float scaleToCompare = scale % x;
        if (scaleToCompare >= 0 && scaleToCompare < 0.5) {
            scaleToCompare = 0;
        } else {
            scaleToCompare = 0.5f;
        }

        scale = x + scaleToCompare;
        if (scale < 0.5) {
            scale = 0.5f;
        }

        // With a width of 0 nothing is built and lastScale is unchanged, so the next draw tries
        // again.
        if (scale != lastScale) {
            if (width != 0) {
                lastScale = scale;
                int cellWidthHeight;
                // The cell side is the shorter view dimension divided by 9, then by the scale. For
                // 1080x1920 at scale 2: 1080 / 9 = 120, divided by 2 gives 60, which yields 1920 /
                // 60 + 1 = 33 rows and 1080 / 60 + 1 = 19 columns.
                cellWidthHeight =  (int) (height / 9 / lastScale);
                if (height > width) {
                    cellWidthHeight = (int) (width / 9 / lastScale);
                }
                int rows_count = (height / cellWidthHeight) + 1;
                int cols_count = (width / cellWidthHeight) + 1;

                clusterMatrix = new Cluster[rows_count][cols_count];
                for (FacilityObject facilityObject : facilities) {
                    // Facilities without walls are never placed in a cell, so they are not drawn
                    // in clustered mode.
                    if (facilityObject.getWalls() != null && !facilityObject.getWalls().isEmpty()) {
                        Point point = getFacilityCenterPoint(facilityObject, imageScaleFactor);
                        // Centres are in scaled image coordinates, not screen coordinates, so
                        // cells stay fixed to the image while panning. Indices past the grid are
                        // clamped into the last row or column.
                        int colFacility = point.x / cellWidthHeight;
                        int rowFacility = point.y / cellWidthHeight;

                        if (rowFacility >= rows_count) {
                            rowFacility = rows_count - 1;
                        }

                        if (colFacility >= cols_count) {
                            colFacility = cols_count - 1;
                        }

                        Cluster cluster = clusterMatrix[rowFacility][colFacility];
                        if (cluster == null) {
                            Rect scaleRect = new Rect();
                            scaleRect.set(colFacility * cellWidthHeight, rowFacility * cellWidthHeight, colFacility * cellWidthHeight + cellWidthHeight, rowFacility * cellWidthHeight + cellWidthHeight);
                            // The cluster keeps the cell rectangle, the matrix reference and the
                            // rounded scale it was built with.
                            cluster = new Cluster(scaleRect, matrix, scale);
                            clusterMatrix[rowFacility][colFacility] = cluster;
                         }
                        cluster.facilityObjects.add(facilityObject);
                    }
                }
            }
        }
    }

    /**
     * Draws wall polygons and marker image on the map
     *
     * @param canvas           - drawing canvas
     * @param facilityObject   - drawed facility object
     * @param imageScaleFactor - scale factor for source image
     * @return - Base point for Facility
     */
    public BaseMapPoint<FacilityObject> drawFacility(Context context, Canvas canvas, FacilityObject facilityObject, float imageScaleFactor, Matrix matrix) {
        // Draws the facility's wall polygon, pin and label, and returns the pin's tap rectangle.
        // It returns null when the walls are null or no centre is found.
        BaseMapPoint<FacilityObject> pinData = null;
        // Facility wall paint (taken from facility color or set by default if null)
        int wallColor = Color.GRAY;
        // The hex colour sets the hue; the alpha set next always overrides it with 102, about 40%
        // opacity.
        if (facilityObject.getColor() != null && !facilityObject.getColor().isEmpty()) {
            wallColor = colorCodeFromHex(facilityObject.getColor());
        }
        facilityWallsPaint.setColor(wallColor);
        facilityWallsPaint.setAlpha(102);
        // The one path object is shared by all facilities, so it must be cleared before each one.
        wallPath.reset();

        if (facilityObject.getWalls() == null) {
            return pinData;
        }
        // Drawing walls for facility
        boolean isFirstWall = true;
        for (WallModel wallModel : facilityObject.getWalls()) {

            for (NodeModel nodePoint : wallModel.getNodeModels()) {
                if (isFirstWall) {
                    wallPath.moveTo(
                            (float) transformedX(nodePoint.getX() * imageScaleFactor,
                                    nodePoint.getY() * imageScaleFactor,
                                    matrix),
                            (float) transformedY(nodePoint.getX() * imageScaleFactor,
                                    nodePoint.getY() * imageScaleFactor,
                                    matrix));
                    isFirstWall = false;
                } else {
                    wallPath.lineTo(
                            (float) transformedX(
                                    nodePoint.getX() * imageScaleFactor,
                                    nodePoint.getY() * imageScaleFactor,
                                    matrix),
                            (float) transformedY(
                                    nodePoint.getX() * imageScaleFactor,
                                    nodePoint.getY() * imageScaleFactor,
                                    matrix));
                }
            }
        }
        canvas.drawPath(wallPath, facilityWallsPaint);

        // Array of points which determine a border of the facility
        ArrayList<MathUtil.Point> facilityBorder = new ArrayList<>();
        ArrayList<MathUtil.Point> facilityBorderTransform = new ArrayList<>();

        // Fill array of wall points
        for (WallModel wallModel : facilityObject.getWalls()) {
            for (NodeModel nodePoint : wallModel.getNodeModels()) {
                facilityBorder.add(new MathUtil.Point(nodePoint.getX(), nodePoint.getY()));
                facilityBorderTransform.add(new MathUtil.Point(
                        transformedX(nodePoint.getX() * imageScaleFactor, nodePoint.getY() * imageScaleFactor, matrix),
                        transformedY(nodePoint.getX() * imageScaleFactor, nodePoint.getY() * imageScaleFactor, matrix)
                ));
            }
        }

        // Calculating the center point for drawing the pin and label
        MathUtil.Point centralPoint = new MathUtil().weightCenterOfFrame(facilityBorder);
        if (centralPoint != null) {
            float pinX = (float) centralPoint.x * imageScaleFactor;
            float pinY = (float) centralPoint.y * imageScaleFactor;
            float pinTopLeftX = (float) transformedX(pinX, pinY, matrix) - (pinSize / 2);
            float pinTopLeftY = (float) transformedY(pinX, pinY, matrix) - (pinSize / 2);
            Bitmap bitmapToUse = null;
            // A remote image for the facility is used when the loader has one; otherwise the pin
            // shows the selection state.
            if (facilityObject.getImageUrl() != null) {
                bitmapToUse = ae.solsanex.dmat.capitalguide.ui.views.PinImageLoader.getInstance()
                        .getPinImageByUrl(facilityObject.getImageUrl());
            }
            if (bitmapToUse == null) {
                bitmapToUse = facilityObject.isSelected() ? selectedFacilityBitmap : defaultFacilityBitmap;
            }
            canvas.drawBitmap(bitmapToUse, pinTopLeftX, pinTopLeftY, null);

            // Draw label
            drawFacilityTitle(canvas, facilityObject.getName(), pinTopLeftX, pinTopLeftY, facilityBorderTransform);

            // Create data point for handling click
            pinData = new BaseMapPoint(facilityObject);
            // The tap target covers only the pin square, not the polygon or the label.
            pinData.set(
                    (int) pinTopLeftX,
                    (int) pinTopLeftY,
                    (int) pinTopLeftX + pinSize,
                    (int) pinTopLeftY + pinSize
            );
        }
        return pinData;
    }

    /**
     * Draws facility label on the map
     *
     * @param canvas  - drawing canvas
     * @param text    - label text
     * @param titleX  - pin top left X coordinate
     * @param titleY  - pin top left Y coordinate
     * @param borders - borders of facility polygons
     */
    private void drawFacilityTitle(Canvas canvas, String text, float titleX, float titleY, ArrayList<MathUtil.Point> borders) {
        // Text bounds to center the label and check it fits the facility
        Rect textBound = new Rect();
        // Text bounds are measured relative to the baseline, so top is negative.
        facilityTitlePaint.getTextBounds(text, 0, text.length(), textBound);

        // Centering text
        float centeredX = titleX + (pinSize / 2) - textBound.width() / 2;
        float centeredY = (titleY) + pinSize + textBound.height();

        // Adding textBound.top to the baseline gives the text's top edge. The label is drawn only
        // when all four corners fall inside the facility outline; otherwise it is omitted.
        if (isTextBoundsInsidePolygon(new MathUtil.Point(centeredX, centeredY + textBound.top), textBound, borders)) {
            canvas.drawText(
                    text,
                    centeredX,
                    centeredY,
                    facilityTitlePaint);
        }
    }

    /**
     * Checks if text bounds are inside the polygon
     *
     * @param boundTLPoint - coordinates of the top left corner of bounds
     * @param bounds       - text bounds
     * @param polygon      - facility border polygon
     * @return true if inside, false otherwise
     */
    private boolean isTextBoundsInsidePolygon(final MathUtil.Point boundTLPoint, final Rect bounds, ArrayList<MathUtil.Point> polygon) {
        // Each corner is offset right or down from the given top-left point when that coordinate
        // is non-negative, and left or up when it is negative.
        boolean positiveX = boundTLPoint.x >= 0;
        boolean positiveY = boundTLPoint.y >= 0;

        // Top left point
        MathUtil.Point tl = boundTLPoint;
        // Top right point
        MathUtil.Point tr = new MathUtil.Point(
                positiveX ? boundTLPoint.x + bounds.width() : boundTLPoint.x - bounds.width(),
                boundTLPoint.y
        );
        // Bottom right point
        MathUtil.Point br = new MathUtil.Point(
                positiveX ? boundTLPoint.x + bounds.width() : boundTLPoint.x - bounds.width(),
                positiveY ? boundTLPoint.y + bounds.height() : boundTLPoint.y - bounds.height()
        );
        // Bottom left point
        MathUtil.Point bl = new MathUtil.Point(
                boundTLPoint.x,
                positiveY ? boundTLPoint.y + bounds.height() : boundTLPoint.y - bounds.height()
        );


        boolean tlInside =
                new MathUtil().isPointInsidePolygon(new MathUtil.Point(tl.x, tl.y), polygon);
        boolean trInside =
                new MathUtil().isPointInsidePolygon(new MathUtil.Point(tr.x, tr.y), polygon);
        boolean brInside =
                new MathUtil().isPointInsidePolygon(new MathUtil.Point(br.x, br.y), polygon);
        boolean blInside =
                new MathUtil().isPointInsidePolygon(new MathUtil.Point(bl.x, bl.y), polygon);

        // All four corners must pass the point-in-polygon test.
        return tlInside && trInside && blInside && brInside;
    }

    /**
     * Calculates the central point of the facility area
     *
     * @param facilityObject   - facility which central point should be calculated
     * @param imageScaleFactor - source image scale factor
     * @return - facility center point
     */
    private Point getFacilityCenterPoint(FacilityObject facilityObject, float imageScaleFactor) {
        // The facility's walls must be non-null; both callers use it only on facilities whose
        // walls were checked, or on cluster members, which all have walls.
        Point point = new Point();
        ArrayList<MathUtil.Point> facilityBorder = new ArrayList<>();
        for (WallModel wall : facilityObject.getWalls()) {
            for (NodeModel vertex : wall.getNodeModels()) {
                facilityBorder.add(new MathUtil.Point(vertex.getX(), vertex.getY()));
            }
        }
        MathUtil.Point weightCenterC = new MathUtil().weightCenterOfFrame(facilityBorder);
        // The centroid is scaled into scaled image space and truncated to whole pixels for grid
        // indexing.
        point.x = (int) (weightCenterC.x * imageScaleFactor);
        point.y = (int) (weightCenterC.y * imageScaleFactor);

        return point;
    }


    /**
     * One grid cell's group: the cell rectangle in scaled image coordinates, the matrix and
     * rounded scale used when it was built, and the facilities that initClusterMatrix appends to
     * its mutable list.
     */
    public static class Cluster {

        public Cluster(Rect rect, Matrix matrix, float currentScale) {
            this.rect = rect;
            this.matrix = matrix;
            this.currentScale = currentScale;
            this.facilityObjects = new ArrayList<>();
        }

        Rect rect;
        Matrix matrix;
        float currentScale;
        List<FacilityObject> facilityObjects;

        public Rect getRect() {
            return rect;
        }

        public float getCurrentScale() {
            return currentScale;
        }

        public List<FacilityObject> getFacilityObjects() {
            return facilityObjects;
        }
    }

}
