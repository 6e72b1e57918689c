/*
 * Builds and draws a map pin in OpenGL ES 2.0 as a textured quad, with an optional second quad
 * that carries the title text rendered into a texture. Center, scale, view angle and eye tilt feed
 * buildModelPin and buildModelText. Each of these tilts its quad about the X axis, rotates it
 * about Z around the center, and packs the four corners into a direct float buffer that draw binds
 * to one shared shader program. rebuildModel rebuilds only when the render parameters change, and
 * then also refreshes the bounding spheres around each quad. The pin must be built before the
 * text, because the text quad starts at the depth stored by the pin build.
 */
package com.dravenor.gl.view.drawmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.dravenor.gl.model.Sphere;
import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.utils.TextureForText;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.NodeModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PointerViewObject extends GeneralOpenGLDrawing {
    /**
     * Indices into the corner order top-left, bottom-left, bottom-right, top-right; the pin and
     * the text quad both reuse them.
     */
    private static final short[] drawOrder = {0, 1, 3, 1, 2, 3};    /* two triangles forming the quad */
    public FloatBuffer vertexBuffer;
    public ShortBuffer drawListBuffer;
    public FloatBuffer colorBuffer;
    public FloatBuffer vertexTextBuffer;
    /**
     * When true, rebuildModel neither rebuilds nor records the new render parameters, so the first
     * call after it is cleared sees a difference and rebuilds.
     */
    public boolean disableRebuild;
    /**
     * Set to 3 in the constructor; vertexStride is derived from it only when a vertex buffer is
     * built.
     */
    int COORDINATES_PER_VERTEX = 0;
    /**
     * Last accepted object rotation in degrees, used only for the 2-degree threshold;
     * angleObjectRotate holds the same angle in radians.
     */
    float currentAngel;
    TextureForText textureForText;
    /**
     * Texture (s, t) per corner in vertex order: top-left (0, 0), bottom-left (0, 1), bottom-right
     * (1, 1), top-right (1, 0), so t = 0 lies on the top edge.
     */
    float[] textureTS = new float[]{0.0f, 0.0f, 0.0f, 1f, 1f, 1f, 1f, 0.0f};
    public float[] color = new float[4];
    /**
     * Pin side length in model units at scale 1; the constructor overwrites this default, and the
     * built quad side is this divided by mScale.
     */
    float widthHeightOFPin = 0.2f;
    float angleObjectRotate = 0;
    String uri;
    boolean disableCenterOffset;
    /**
     * Pending pin image; draw uploads it to a texture once and then clears it.
     */
    Bitmap bitmap;
    Metadata metadata;
    /**
     * When true, the pin turns with the map angle plus its own rotation; when false, only its own
     * rotation is used, with the sign reversed.
     */
    boolean isLocationLockedToMap = true;
    /**
     * This will be used to pass in the texture.
     */
    private int mTextureDataPinHandle;
    private int mTextureDataTextHandle;
    private int mProgram;
    private FloatBuffer textureBuffer;
    private int vertexStride;

    private String text;

    private float mScale = 1;
    private float mAngle = 0;
    private float eyeY = 0;
    /**
     * Starts at -1, so the first rebuildModel call rebuilds even if the other parameters match
     * their defaults.
     */
    private float widthGLView = -1;
    private float centerX;
    private float centerY;
    private float centerZ;
    /**
     * Depth at mid-height of the pin's left edge after the tilt; buildModelText starts its quad at
     * this z, so it is only valid after buildModelPin has run.
     */
    private float centerZPin;
    /**
     * Corners of the last built pin quad in vertex order, read by buildPointSphereObject, which
     * must therefore run after buildModelPin.
     */
    NodeModel[] pointerNodes;
    Sphere spherePin;
    Sphere sphereText;
    NodeModel[] textNodes;


public Metadata getMetadata(){
    return metadata;
}
    /**
     * Prepares the index, color and texture coordinate buffers, compiles and links the shader
     * pair, and loads the pin texture. A text texture is made only for a non-empty title; for a
     * null or empty title, textureForText stays null and the label is never built or drawn. No
     * vertex buffer exists yet, so draw does nothing until a build runs.
     */
    public PointerViewObject(Context context, int texture, String title, float widthHeightOFPin, int heightPx, Metadata metadata) {
        this.metadata = metadata;
        text = title;
        this.widthHeightOFPin = widthHeightOFPin;
        color = new float[]{1, 1, 0, 1};
        COORDINATES_PER_VERTEX = 3;
        // GLES20 reads client-side arrays through direct buffers in native byte order; each short
        // index takes 2 bytes.
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);
        ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        colorBuffer = cbb.asFloatBuffer();
        colorBuffer.put(color);
        colorBuffer.position(0);
        // 4 bytes per float, 8 floats for the four corners.
        textureBuffer = ByteBuffer.allocateDirect(textureTS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureTS).position(0);
//compile shader
        // vertex
        String vertexShaderCode2D = "uniform mat4 uMVPMatrix;attribute vec2 a_TexCoordinate; attribute vec4 vPosition;varying vec2 v_TexCoordinate;   // This will be passed into the fragment shader.    \t\t\n" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "// Pass through the texture coordinate.\n" +
                "\tv_TexCoordinate = a_TexCoordinate;                                      \n" +
                "}";
        // Positions go through uMVPMatrix, and the texture coordinate is passed on unchanged to
        // the fragment stage.
        int vertexShader = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode2D);

        // fragment
        String fragmentShaderCode2D = "precision mediump float;" +
                "uniform vec4 vColor;" +
                "uniform sampler2D u_Texture;    // The input texture.\nvarying vec2 v_TexCoordinate;   // Interpolated texture coordinate per fragment.\nvoid main() {" +
                "    gl_FragColor =   texture2D(u_Texture, v_TexCoordinate);" + "" +
                "}";
        // The fragment shader outputs only the sampled texel, so the drawn color comes entirely
        // from the bound texture.
        int fragmentShader = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode2D);

        mProgram = GLUtil.createAndLinkProgram(vertexShader, fragmentShader, new String[]{"a_TexCoordinate"});
        // The pin texture is loaded from the given resource id; draw may later replace this handle
        // with one made from a pending bitmap.
        mTextureDataPinHandle = TextureUtil.getInductance().loadTexture(context, texture);
        if (!TextUtils.isEmpty(title)) {
            textureForText = TextureUtil.getInductance().createTextureForText(title, heightPx);
            mTextureDataTextHandle = textureForText.handler;
        }
    }

    /**
     * Takes degrees. Example: 90 becomes about 1.5708 radians in angleObjectRotate, while
     * currentAngel keeps 90 for the next threshold check. Only the pin is rebuilt; the label and
     * spheres keep their old geometry.
     */
    public void setAngleObjectRotate(float angleObjectRotate) {
        isLocationLockedToMap = false;
        // Only a change of more than 2 degrees rebuilds the pin. Signed values are compared, so
        // a sign flip (for example -30 to 30) also rebuilds. The lock flag is cleared even when
        // no rebuild happens.
        if (Math.abs(currentAngel - angleObjectRotate)>2){
            this.angleObjectRotate = (float) (angleObjectRotate * (Math.PI / 180));
            currentAngel = angleObjectRotate;
            buildModelPin();
        }
    }

    /**
     * Locking resets the object rotation to 0, so the pin follows the map angle alone; unlocking
     * keeps the current rotation and drops the map angle. The pin is rebuilt in both cases, but
     * the label and spheres are not.
     */
    public void setFixedAngle(boolean fixedAngle) {
        isLocationLockedToMap = fixedAngle;
        if (fixedAngle) {
            angleObjectRotate = 0;
            currentAngel = angleObjectRotate;
        }
        buildModelPin();
    }

    /**
     * Returns a new array on each call, so callers can change it without moving the pin.
     */
    public float[] getCenter() {
        return new float[]{centerX, centerY, centerZ};
    }

    /**
     * Only stores the image; draw creates the texture from it alongside its other GL calls.
     */
    public void updateTextureHandlerOfPin(String uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public void updateTextureHandlerOfPin(int handlerOfPin) {
        this.mTextureDataPinHandle = handlerOfPin;
    }

    /**
     * Also mirrors the center into metadata as a new array. The pin is rebuilt before the text
     * because the text needs centerZPin; the bounding spheres are left as they were.
     */
    public void setCenterPoint(float centerX, float centerY, float centerZ) {
        if (metadata != null) {
            metadata.center = new float[]{centerX, centerY, centerZ};
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        buildModelPin();
        buildModelText();
    }

    public void setDisableCenterOffset(boolean disable) {
        this.disableCenterOffset = disable;
    }


    public void buildModelPin() {
        float scaleWHPin = widthHeightOFPin / mScale;
        // Example with size 0.2, scale 2 and center (0, 0): the side is 0.1, x runs from -0.05 to
        // 0.05 and y from 0 to 0.1, so the center is the bottom middle of the pin; with
        // disableCenterOffset, y runs from -0.05 to 0.05 instead.
        float xLeft = centerX - scaleWHPin / 2;
        float yTop = (centerY + scaleWHPin);
        float xRight = centerX + scaleWHPin / 2;
        float yBot = centerY;
        if (disableCenterOffset) {
            yTop = (centerY + scaleWHPin / 2);
            yBot = centerY - scaleWHPin / 2;
        }
        NodeModel n0 = new NodeModel(xLeft, yTop, centerZ);
        NodeModel n1 = new NodeModel(xLeft, yBot, centerZ);
        NodeModel n2 = new NodeModel(xRight, yBot, centerZ);
        NodeModel n3 = new NodeModel(xRight, yTop, centerZ);
        // tilt around the X axis by the eye angle
        float sin = (float) Math.sin(eyeY);
        float cos = (float) Math.cos(eyeY);
        n0.z = -(yTop - centerY) * sin + centerZ;
        n0.y = (yTop - centerY) * cos + centerY;

        n1.z = -(yBot - centerY) * sin + centerZ;
        n1.y = (yBot - centerY) * cos + centerY;

        n2.z = -(yBot - centerY) * sin + centerZ;
        n2.y = (yBot - centerY) * cos + centerY;

        n3.z = -(yTop - centerY) * sin + centerZ;
        n3.y = (yTop - centerY) * cos + centerY;

        // Mean of the tilted top-left and bottom-left depths, i.e. the depth at the pin's
        // mid-height.
        centerZPin = (n0.z + n1.z) / 2;
        // rotate around the Z axis
        sin = (float) Math.sin(isLocationLockedToMap?-mAngle + angleObjectRotate:-angleObjectRotate);
        cos = (float) Math.cos(isLocationLockedToMap?-mAngle + angleObjectRotate:-angleObjectRotate);

        // Each corner rotates its already tilted y.
        n0.x = (xLeft - centerX) * cos - (n0.getY() - centerY) * sin + centerX;
        n0.y = (xLeft - centerX) * sin + (n0.getY() - centerY) * cos + centerY;

        n1.x = (xLeft - centerX) * cos - (n1.getY() - centerY) * sin + centerX;
        n1.y = (xLeft - centerX) * sin + (n1.getY() - centerY) * cos + centerY;

        n2.x = (xRight - centerX) * cos - (n2.getY() - centerY) * sin + centerX;
        n2.y = (xRight - centerX) * sin + (n2.getY() - centerY) * cos + centerY;

        n3.x = (xRight - centerX) * cos - (n3.getY() - centerY) * sin + centerX;
        n3.y = (xRight - centerX) * sin + (n3.getY() - centerY) * cos + centerY;

        pointerNodes = new NodeModel[4];
        pointerNodes[0] = n0;
        pointerNodes[1] = n1;
        pointerNodes[2] = n2;
        pointerNodes[3] = n3;
        // Replacing the buffer reference lets draw pick up the new quad on its next call.
        vertexBuffer = buildVertexBuffer(n0, n1, n2, n3);
    }

    /**
     * Packs the corners as x, y, z triples in the order 0 to 3 that drawOrder indexes, 12 floats
     * in all.
     */
    private FloatBuffer buildVertexBuffer(NodeModel n0, NodeModel n1, NodeModel n2, NodeModel n3) {
        int i = 0;
        float[] coordinate = new float[4 * 3];
        coordinate[i++] = n0.x;
        coordinate[i++] = n0.y;
        coordinate[i++] = n0.z;

        coordinate[i++] = n1.x;
        coordinate[i++] = n1.y;
        coordinate[i++] = n1.z;

        coordinate[i++] = n2.x;
        coordinate[i++] = n2.y;
        coordinate[i++] = n2.z;

        coordinate[i++] = n3.x;
        coordinate[i++] = n3.y;
        coordinate[i++] = n3.z;

        // 12 bytes between vertices, three floats of 4 bytes each.
        vertexStride = COORDINATES_PER_VERTEX * 4;
        ByteBuffer bb = ByteBuffer.allocateDirect(coordinate.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coordinate);
        fb.position(0);
        return fb;
    }

    /**
     * Does nothing without a text texture. The text size in pixels becomes a fraction of
     * widthGLView, then is divided by mScale like the pin.
     */
    public void buildModelText() {
        if (textureForText != null) {
            float scaleTextWidth = (float) textureForText.textRect.width() / widthGLView;
            float scaleTextHeight = (float) textureForText.textRect.height() / widthGLView;
            float scaleWTextRect = scaleTextWidth / mScale;
            float scaleHTextRect = scaleTextHeight / mScale;

            // Example with a 200 by 40 px text, widthGLView 1000, scale 1, pin size 0.2 and center
            // (0, 0): width 0.2, height 0.04, offset 0.1, so the label spans x 0.1 to 0.3 and y
            // 0.08 to 0.12, starting at the pin's right edge and centered on half its height.
            float offset = widthHeightOFPin / mScale / 2;
            float textCenterX = centerX + offset;
            float textCenterY = centerY + offset - scaleHTextRect / 2;
            float z = centerZPin;
            float xLeft = textCenterX;
            float yTop = textCenterY + scaleHTextRect;
            float xRight = textCenterX + scaleWTextRect;
            float yBot = textCenterY;
            NodeModel n0 = new NodeModel(xLeft, yTop, z);
            NodeModel n1 = new NodeModel(xLeft, yBot, z);
            NodeModel n2 = new NodeModel(xRight, yBot, z);
            NodeModel n3 = new NodeModel(xRight, yTop, z);
            // tilt around the X axis by the eye angle
            float sin = (float) Math.sin(eyeY);
            float cos = (float) Math.cos(eyeY);
            n0.z = (z - centerZ) * cos - (yTop - textCenterY) * sin + centerZ;
            n0.y = (z - z) * sin + (yTop - textCenterY) * cos + textCenterY;

            n1.z = (z - centerZ) * cos - (yBot - textCenterY) * sin + centerZ;
            n1.y = (z - z) * sin + (yBot - textCenterY) * cos + textCenterY;

            n2.z = (z - centerZ) * cos - (yBot - textCenterY) * sin + centerZ;
            n2.y = (z - z) * sin + (yBot - textCenterY) * cos + textCenterY;

            n3.z = (z - centerZ) * cos - (yTop - textCenterY) * sin + centerZ;
            n3.y = (z - z) * sin + (yTop - textCenterY) * cos + textCenterY;
            // rotate around the pin center
            sin = (float) Math.sin(-mAngle);
            cos = (float) Math.cos(-mAngle);

            n0.x = (xLeft - centerX) * cos - (n0.getY() - centerY) * sin + centerX;
            n0.y = (xLeft - centerX) * sin + (n0.getY() - centerY) * cos + centerY;

            // The bottom corners lie on the tilt axis, so their tilted y equals yBot, and using
            // yBot here gives the same result as reading it back.
            n1.x = (xLeft - centerX) * cos - (yBot - centerY) * sin + centerX;
            n1.y = (xLeft - centerX) * sin + (yBot - centerY) * cos + centerY;

            n2.x = (xRight - centerX) * cos - (yBot - centerY) * sin + centerX;
            n2.y = (xRight - centerX) * sin + (yBot - centerY) * cos + centerY;

            n3.x = (xRight - centerX) * cos - (n3.getY() - centerY) * sin + centerX;
            n3.y = (xRight - centerX) * sin + (n3.getY() - centerY) * cos + centerY;

            textNodes = new NodeModel[4];
            textNodes[0] = n0;
            textNodes[1] = n1;
            textNodes[2] = n2;
            textNodes[3] = n3;
            vertexTextBuffer = buildVertexBuffer(n0, n1, n2, n3);
        }
    }

    /**
     * Rebuilds everything when scale, angle or eye tilt differ from the stored values, or on the
     * first call; the exact float comparison means any change at all triggers it.
     */
    public void rebuildModel(RenderParameter renderParameter) {
        if (mScale != renderParameter.scale
                || mAngle != renderParameter.angleRad
                || eyeY != renderParameter.eyeYRad
                || widthGLView == -1) {
            if (!disableRebuild) {
                mScale = renderParameter.scale;
                mAngle = renderParameter.angleRad;
                eyeY = renderParameter.eyeYRad;
                widthGLView = renderParameter.widthGLView;
                // Order matters: the text needs centerZPin from the pin, and each sphere reads the
                // nodes of the quad just built.
                buildModelPin();
                buildModelText();
                buildPointSphereObject();
                buildTextSphereObject();
            }
        }
    }

    public Sphere getSpherePin() {
        return spherePin;
    }

    public Sphere getSphereText() {
        return sphereText;
    }

    /**
     * Centers the sphere on the middle of the diagonal from corner 0 to corner 2, with half that
     * diagonal as radius, so it holds all four corners of the rectangle. Example: corners (-0.05,
     * 0.1, 0) and (0.05, 0, 0) give center (0, 0.05, 0) and radius about 0.0707.
     */
    public void buildPointSphereObject() {
        Sphere sphere = new Sphere();
        sphere.x = (pointerNodes[0].x + pointerNodes[2].x) / 2;
        sphere.y = (pointerNodes[0].y + pointerNodes[2].y) / 2;
        sphere.z = (pointerNodes[0].z + pointerNodes[2].z) / 2;
        sphere.r = (float) Math.sqrt(Math.pow(sphere.x - pointerNodes[0].x, 2)
                + Math.pow(sphere.y - pointerNodes[0].y, 2)
                + Math.pow(sphere.z - pointerNodes[0].z, 2));
        spherePin = sphere;
    }

    /**
     * Without text nodes, sphereText keeps its earlier value, which is null if no label was ever
     * built.
     */
    public void buildTextSphereObject() {
        Sphere sphere = new Sphere();
        if (textNodes != null) {
            sphere.x = (textNodes[0].x + textNodes[2].x) / 2;
            sphere.y = (textNodes[0].y + textNodes[2].y) / 2;
            sphere.z = (textNodes[0].z + textNodes[2].z) / 2;
            sphere.r = (float) Math.sqrt(Math.pow(sphere.x - textNodes[0].x, 2)
                    + Math.pow(sphere.y - textNodes[0].y, 2)
                    + Math.pow(sphere.z - textNodes[0].z, 2));
            sphereText = sphere;
        }
    }

    /**
     * With the vertex buffer cleared, draw skips both the pin and the label until a later build
     * sets it again.
     */
    public void disableDrawObject() {
        vertexBuffer = null;
        vertexTextBuffer = null;
    }

    /**
     * Hides only the label; a later buildModelText restores it.
     */
    public void disableDrawText() {
        vertexTextBuffer = null;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        // Draws nothing while vertexBuffer is null. The pin uses texture unit 0 and the label unit
        // 1; they share the program, texture coordinates and indices, and only the position array
        // and sampler unit change between them.
        if (vertexBuffer != null) {
            // A pending bitmap is uploaded once; clearing it keeps later frames from creating the
            // texture again.
            if (bitmap != null && !bitmap.isRecycled()) {
                mTextureDataPinHandle = TextureUtil.getInductance().createTexture(uri, bitmap);
                bitmap = null;
            }
            GLES20.glUseProgram(mProgram);
            int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataPinHandle);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    vertexStride, vertexBuffer);
            int mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                    0, textureBuffer);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
            GLES20.glUniform4fv(mColorHandle, 1, color, 0);
            int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, renderParameter.mvpMatrix, 0);
            GLES20.glDrawElements(
                    GLES20.GL_TRIANGLES, drawOrder.length,
                    GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
            if (textureForText != null && vertexTextBuffer != null) {
                // The position attribute stays enabled from the pin draw, so repointing it is
                // enough for the label.
                GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX,
                        GLES20.GL_FLOAT, false,
                        vertexStride, vertexTextBuffer);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataTextHandle);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 1);
                GLES20.glDrawElements(
                        GLES20.GL_TRIANGLES, drawOrder.length,
                        GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
            }
            GLES20.glDisableVertexAttribArray(mPositionHandle);
        }
    }


    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Shows the title in quotes inside braces, e.g. {'Home'}; a null title prints as {'null'}.
        return "{'" + text + '\'' + '}';
    }
}
