/*
 * Draws lit, per-vertex-colored triangles from one interleaved float buffer, using a shader pair
 * read from raw resources. The constructor compiles and links the program, so it needs a current
 * GL context on the calling thread. Each draw call looks up the uniform and attribute locations
 * again. It then places a point light offset along -Y and +Z by amounts that grow with the render
 * scale, converts that light to eye space, binds the three interleaved attributes and issues one
 * triangle draw. A zero vertex count leaves the buffer null, so draw does nothing.
 */
package com.dravenor.gl.view.drawmodel;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.utils.RawResourceReader;
import com.dravenor.gl.view.overlay.model.RenderParameter;

import java.nio.FloatBuffer;

public class GLDrawWallsObject extends GeneralOpenGLDrawing {
    static final int TEXTURE_COORDINATE_DATA_SIZE = 2;
    static final int POSITION_DATA_SIZE = 3;
    static final int NORMAL_DATA_SIZE = 3;
    final int BYTES_PER_FLOAT = 4;
    public float[] color = new float[4];
    int COORDINATES_PER_VERTEX = 0;
    /**
     * Count passed straight to glDrawArrays; zero skips building the program entirely.
     */
    private final int vertexCount;
    /**
     * Ten floats per vertex: x, y, z, then the normal's x, y, z, then r, g, b, a. It stays null
     * when the vertex count is zero.
     */
    public FloatBuffer objectDataBuffer;
    /**
     * Reset to identity on every draw, then turned into a pure translation that places the light.
     */
    private float[] mLightModelMatrix = new float[16];
    private final float[] mLightPosInWorldSpace = new float[4];
    private final float[] mLightPosInEyeSpace = new float[4];
    private final float[] mLightPosInModelSpace = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private final int mColorDataSize = 4;
    /**
     * Linked program handle; left at 0 when the vertex count is zero.
     */
    private int mProgram;

    public GLDrawWallsObject(Context context, int vertexes, FloatBuffer objectDataBuffer) {
        vertexCount = vertexes;
        if (vertexCount != 0) {
            this.objectDataBuffer = objectDataBuffer;
            this.objectDataBuffer.position(0);
            String vertexShader = RawResourceReader.readTextFileFromRawResource(context,
                    R.raw.walls_vertex_shader);
            String fragmentShader = RawResourceReader.readTextFileFromRawResource(context,
                    R.raw.walls_fragment_shader);

            int vertexShaderHandle = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            int fragmentShaderHandle = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            // These attribute names are the same ones draw later resolves with
            // glGetAttribLocation.
            mProgram = GLUtil.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                    new String[]{"a_Position", "a_Normal", "a_Color"});
        }
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        // Guard for the zero-vertex case, where neither the buffer nor the program was set up.
        if (objectDataBuffer == null) return;
        GLES20.glUseProgram(mProgram);
        //locations
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        int mMVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVMatrix");
        int mLightPosHandle = GLES20.glGetUniformLocation(mProgram, "u_LightPos");
        int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        int mNormalHandle = GLES20.glGetAttribLocation(mProgram, "a_Normal");
        int mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");

        float[] mMVMatrix = new float[16];
        Matrix.setIdentityM(mMVMatrix, 0);
        // View times model, sent as u_MVMatrix so lighting can be done in eye space; the full MVP
        // comes prebuilt in renderParameter.
        Matrix.multiplyMM(mMVMatrix, 0, renderParameter.mViewMatrix, 0, renderParameter.mModel, 0);

        Matrix.setIdentityM(mLightModelMatrix, 0);

        // Scale is clamped to at least 1 before use, e.g. scale 0.5 gives lightY 2 and lightZ 0.5,
        // while scale 3 gives lightY 6 and lightZ 1.5.
        float lightY = 2 * ((renderParameter.scale < 1) ? 1:(renderParameter.scale));
        //TODO: remove hard code
        float lightZ = ((renderParameter.scale < 1) ? 1:(renderParameter.scale)) / 2;
        float lightX = 0;
        // With lightX at 0, the light sits at (0, -lightY, lightZ) in world space.
        Matrix.translateM(mLightModelMatrix, 0, lightX, -lightY, lightZ);

        float[] temp = new float[4];
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = 0;
        temp[3] = 1;
        // Transforming the origin by a translation-only matrix yields exactly the translation, and
        // the view matrix then moves it into the same eye space as u_MVMatrix.
        Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0, temp, 0);
        Matrix.multiplyMV(mLightPosInEyeSpace, 0, renderParameter.mViewMatrix, 0, mLightPosInWorldSpace, 0);

        // Pass in the position information
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, renderParameter.mvpMatrix, 0);
        // Pass in the lighting position.
        GLES20.glUniform3f(mLightPosHandle, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]);

        // ---------- load propper fragment of the buffer ----------
        int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + 4) * BYTES_PER_FLOAT;
        // The Buffer overload of glVertexAttribPointer starts reading at the buffer's current
        // position, so each position() call picks the attribute's float offset inside the first
        // vertex: 0, 3, then 6.
        objectDataBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false,
                stride, objectDataBuffer);

        // Pass in the normal information
        objectDataBuffer.position(POSITION_DATA_SIZE);
        GLES20.glEnableVertexAttribArray(mNormalHandle);
        GLES20.glVertexAttribPointer(mNormalHandle, NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false,
                stride, objectDataBuffer);
        objectDataBuffer.position(POSITION_DATA_SIZE + NORMAL_DATA_SIZE);
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                stride, objectDataBuffer);

        // Each three consecutive vertices form one triangle; a leftover one or two vertices are
        // not drawn.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        // Enabled attribute arrays are global GL state, so they are switched off again before the
        // next object draws with its own pointers.
        GLES20.glDisableVertexAttribArray(mColorHandle);
        GLES20.glDisableVertexAttribArray(mNormalHandle);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
