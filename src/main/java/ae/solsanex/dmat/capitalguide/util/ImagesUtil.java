package ae.solsanex.dmat.capitalguide.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class ImagesUtil {

    private static final String IMAGES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Fixed files of the photo flow: the picked or taken photo, its 16:9 crop and its 4:3 crop.
     */
    public static final String TEMP_IMAGE_PATH = IMAGES_DIR + File.separator + "temp_photo.jpg";
    public static final String LAND_IMAGE_PATH = IMAGES_DIR + File.separator + "photo_landscape.jpg";
    public static final String SQUARE_IMAGE_PATH = IMAGES_DIR + File.separator + "photo_square.jpg";

    /**
     * Loads the image downsampled to about the given size in pixels.
     */
    public static void setImageWithSize(Uri uri, SimpleDraweeView view, int width, int height) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    /**
     * Drops the image from Fresco's memory and disk caches, so a file rewritten at the same path
     * is loaded again.
     */
    public static void clearFrescoCache(Uri uri) {
        Fresco.getImagePipeline().evictFromCache(uri);
    }

    /**
     * Decodes a resource with the largest power-of-two downsampling that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap createRotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Cuts the largest 4:3 part out of the landscape photo, centred at the given fractions of its
     * width and height and kept inside the photo.
     */
    public static Bitmap crop(float centerX, float centerY) {
        Bitmap source = BitmapFactory.decodeFile(LAND_IMAGE_PATH);
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = Math.min(width, height * 4 / 3);
        int cropHeight = cropWidth * 3 / 4;
        int left = Math.round(width * centerX - cropWidth / 2f);
        int top = Math.round(height * centerY - cropHeight / 2f);
        left = Math.max(0, Math.min(left, width - cropWidth));
        top = Math.max(0, Math.min(top, height - cropHeight));
        return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
    }
}
