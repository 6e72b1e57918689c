package com.dravenor.gl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates GL textures from drawables, bitmaps and text, on the GL thread. Textures of drawables
 * and of keyed bitmaps are cached, so each is uploaded once per GL context; destroy forgets them
 * all when a new context replaces the old one.
 */
public class TextureUtil {
    private static TextureUtil textureUtil;

    private final Map<Integer, Integer> resourceTextures = new HashMap<>();
    private final Map<Integer, Integer> resourceRepeatTextures = new HashMap<>();
    private final Map<String, Integer> keyTextures = new HashMap<>();

    private TextureUtil() {
    }

    public static synchronized TextureUtil getInductance() {
        if (textureUtil == null) {
            textureUtil = new TextureUtil();
        }
        return textureUtil;
    }

    /**
     * Drops every cached handle without deleting it: the context that owned the textures is gone.
     */
    public static synchronized void destroy() {
        textureUtil = null;
    }

    /**
     * Texture of a drawable, clamped at the edges.
     */
    public int loadTexture(Context context, int resourceId) {
        Integer handle = resourceTextures.get(resourceId);
        if (handle == null) {
            handle = createTexture(decodeResource(context, resourceId), GLES20.GL_CLAMP_TO_EDGE);
            resourceTextures.put(resourceId, handle);
        }
        return handle;
    }

    /**
     * Texture of a drawable that repeats, for texture coordinates beyond 0..1. The drawable must
     * be a power of two in size, as OpenGL ES 2.0 requires for repeating.
     */
    public int loadTextureRepeat(Context context, int resourceId) {
        Integer handle = resourceRepeatTextures.get(resourceId);
        if (handle == null) {
            handle = createTexture(decodeResource(context, resourceId), GLES20.GL_REPEAT);
            resourceRepeatTextures.put(resourceId, handle);
        }
        return handle;
    }

    /**
     * Texture of the bitmap, cached by key: a key seen before returns its texture and ignores the
     * bitmap until clearTexture drops the key.
     */
    public int createTexture(String key, Bitmap bitmap) {
        Integer handle = keyTextures.get(key);
        if (handle == null) {
            handle = createTexture(bitmap, GLES20.GL_CLAMP_TO_EDGE);
            keyTextures.put(key, handle);
        }
        return handle;
    }

    /**
     * Deletes the texture cached under the key, if any.
     */
    public void clearTexture(String key) {
        Integer handle = keyTextures.remove(key);
        if (handle != null) {
            GLES20.glDeleteTextures(1, new int[]{handle}, 0);
        }
    }

    /**
     * A label: the text in dark grey with a white outline, heightPx high.
     */
    public TextureForText createTextureForText(String text, int heightPx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(heightPx);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float outline = heightPx / 8f;
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text) + 2 * outline));
        int height = Math.max(1, (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent + 2 * outline));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float baseline = outline - fontMetrics.ascent;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outline);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, outline, baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(text, outline, baseline, paint);

        return createTextTexture(bitmap);
    }

    /**
     * A round badge: a blue circle with the text in white at its centre, as used for cluster
     * counts.
     */
    public TextureForText createTextureForTextOnCircle(String text, int textSizePx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        int size = Math.max(1, (int) Math.ceil(Math.max(textWidth, textHeight) * 1.6f));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, (size - textWidth) / 2f, (size - textHeight) / 2f - fontMetrics.ascent, paint);

        return createTextTexture(bitmap);
    }

    private TextureForText createTextTexture(Bitmap bitmap) {
        TextureForText textureForText = new TextureForText();
        textureForText.textRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        textureForText.handler = createTexture(bitmap, GLES20.GL_CLAMP_TO_EDGE);
        bitmap.recycle();
        return textureForText;
    }

    private static Bitmap decodeResource(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Textures use the pixels as stored, not scaled to the screen density.
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    /**
     * Uploads the bitmap into a new texture with linear filtering and the given wrap mode.
     */
    private static int createTexture(Bitmap bitmap, int wrapMode) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        if (textureHandle[0] == 0 || bitmap == null) {
            throw new RuntimeException("Error loading texture.");
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureHandle[0];
    }

    /**
     * ARGB colour int to r, g, b, a from 0 to 1.
     */
    public static float[] convertIntColorToGlColor(int color) {
        return new float[]{
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                Color.alpha(color) / 255f};
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" to r, g, b, a from 0 to 1. Any other string, null included, gives
     * grey, as the canvas map does for facilities without a colour.
     */
    public static float[] convertHexToGlColor(String colorHex) {
        int color = Color.GRAY;
        if (colorHex != null && colorHex.startsWith("#") && (colorHex.length() == 7 || colorHex.length() == 9)) {
            color = Color.parseColor(colorHex);
        }
        return convertIntColorToGlColor(color);
    }
}
