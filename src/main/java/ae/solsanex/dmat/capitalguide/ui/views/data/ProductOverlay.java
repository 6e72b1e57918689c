/*
 * Draws a pin for each product of the facilities added to it and records where each pin landed, so
 * taps can be matched back to products. Products are appended through addFacilityProductsToList
 * and dropped with clearProductsData. Each draw(canvas, matrix, scale) call runs reset() and then
 * appends one BaseMapPoint per drawn pin to the inherited listOverlayPins. The per-product draw
 * scales the product's image coordinates, maps them through the matrix, and paints either the
 * product's URL image or the shared default pin.
 */
package ae.solsanex.dmat.capitalguide.ui.views.data;

import ae.solsanex.dmat.capitalguide.R;
import ae.solsanex.dmat.capitalguide.objects.FacilityObject;
import ae.solsanex.dmat.capitalguide.objects.ProductObject;
import ae.solsanex.dmat.capitalguide.ui.views.data.point.BaseMapPoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dravenor.gl.utils.PinImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Products markers overlay.
 */

public class ProductOverlay extends BaseOverlay {
    private List<ProductObject> productObjects;
    private int pinSize;
    private Bitmap productBitmap;

    public ProductOverlay(Context context) {
        productObjects = new ArrayList<>();
        // The pin is square, pinSize by pinSize pixels, and the same value sizes the default
        // bitmap and the hit rectangle.
        pinSize = context.getResources().getDimensionPixelSize(R.dimen.product_pin_size);
        Bitmap drawable = PinImageLoader.getBitmap(context, R.drawable.default_product_pin);
        productBitmap = Bitmap.createScaledBitmap(drawable, pinSize, pinSize, false);
    }


    public void draw(Canvas canvas, Matrix matrix, float imageScaleFactor) {
        reset();
        if (productObjects != null && !productObjects.isEmpty()) {
            for (ProductObject productObject : productObjects) {
                BaseMapPoint<ProductObject> rect = draw(productObject, canvas, matrix, imageScaleFactor);
                // Products without positive coordinates yield null and get no touch area.
                if (rect != null) {
                    listOverlayPins.add(rect);
                }
            }
        }
    }

    public void freeResources() {
        super.freeResources();
        productObjects.clear();
        productBitmap.recycle();
    }


    /**
     * Adding products to markers overlay collection
     *
     * @param facilityObject - facility object with products
     */
    public void addFacilityProductsToList(FacilityObject facilityObject) {
        if (facilityObject != null && facilityObject.getProducts() != null) {
            if (productObjects == null) {
                productObjects = new ArrayList<>();
            }
            // Products are appended, not replaced, so adding the same facility twice lists its
            // products twice. A null facility or a null product list is ignored.
            productObjects.addAll(facilityObject.getProducts());
        }
    }

    /**
     * Clear saved collection
     */
    public void clearProductsData() {
        productObjects.clear();
    }

    /**
     * Injects product pin marker over map image
     *
     * @param productObject    - product, where need place marker
     * @param canvas           - canvas to draw marker
     * @param matrix           - matrix to transform map coordinates to pixel screen size
     * @param imageScaleFactor - factor for product point scalating to pixel one
     * @return position data and tap object object
     */

    public BaseMapPoint<ProductObject> draw(ProductObject productObject, Canvas canvas, Matrix matrix, float imageScaleFactor) {
        BaseMapPoint<ProductObject> mapPoint = null;
        // Zero or negative px/py means the product has no map position, and the method then
        // returns null without drawing.
        if (productObject.getPx() > 0 && productObject.getPy() > 0) {
            // The pin is anchored at its bottom centre: with pinSize 40 and a transformed point of
            // (100, 200), the bitmap's top-left is (80, 160). pinSize / 2 is integer division, so
            // an odd size such as 41 shifts the pin left by 20.
            float posX = (float) transformedX(productObject.getPx() * imageScaleFactor, productObject.getPy() * imageScaleFactor, matrix) - pinSize / 2;
            float posY = (float) transformedY(productObject.getPx() * imageScaleFactor, productObject.getPy() * imageScaleFactor, matrix) - pinSize;
            Bitmap bitmap = null;
            if (productObject.getImage_url() != null && !productObject.getImage_url().isEmpty()) {
                bitmap = ae.solsanex.dmat.capitalguide.ui.views.PinImageLoader.getInstance()
                        .getPinImageByUrl(productObject.getImage_url());
            }
            // A missing URL, or a null result from the URL loader, falls back to the default pin.
            if (bitmap == null) {
                bitmap = productBitmap;
            }
            canvas.drawBitmap(bitmap, posX, posY, null);
            mapPoint = new BaseMapPoint<>(productObject);
            // Touch bounds are the pinSize square, e.g. (80, 160, 120, 200) for the example above.
            // A URL image of another size is still hit-tested against this square.
            mapPoint.set((int) posX, (int) posY, (int) posX + pinSize, (int) posY + pinSize);
        }
        return mapPoint;
    }
}
