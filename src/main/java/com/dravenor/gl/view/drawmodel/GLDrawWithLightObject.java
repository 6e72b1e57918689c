/*
 * Renders lit, per-vertex-colored triangles from one interleaved buffer, like the walls drawer but
 * with its own shader pair and a light offset half as far along Y. The constructor compiles and
 * links the program, so it must run where a GL context is current. Each draw fetches the locations
 * again and rebuilds the light translation from the clamped render scale. It converts the light to
 * eye space, binds position, normal and color from the shared buffer at stride 40 and draws the
 * triangles. It then issues a single-vertex point draw. With zero vertices nothing is built, and
 * draw returns at once.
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

public class GLDrawWithLightObject extends GeneralOpenGLDrawing {
    static final int TEXTURE_COORDINATE_DATA_SIZE = 2;
    static final int POSITION_DATA_SIZE = 3;
    static final int NORMAL_DATA_SIZE = 3;
    final int BYTES_PER_FLOAT = 4;
    public float[] color = new float[4];
    int COORDINATES_PER_VERTEX = 0;
    /**
     * Vertex count for the triangle draw; zero means no buffer and no program.
     */
    private final int vertexCount;
    /**
     * Interleaved layout of 10 floats per vertex: position, normal, RGBA color. It remains null
     * when the vertex count is zero.
     */
    public FloatBuffer objectDataBuffer;
    /**
     * Holds only a translation after each draw; it sets where the light sits in world space.
     */
    private float[] mLightModelMatrix = new float[16];
    private final float[] mLightPosInWorldSpace = new float[4];
    private final float[] mLightPosInEyeSpace = new float[4];
    private final float[] mLightPosInModelSpace = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private final int mColorDataSize = 4;
    /**
     * Program handle, 0 if the constructor skipped setup.
     */
    private int mProgram;

    public GLDrawWithLightObject(Context context, int vertexes, FloatBuffer objectDataBuffer) {
        vertexCount = vertexes;
        if (vertexCount != 0) {
            this.objectDataBuffer = objectDataBuffer;
            this.objectDataBuffer.position(0);
            String vertexShader = RawResourceReader.readTextFileFromRawResource(context,
                    R.raw.lesson_seven_vertex_shader);
            String fragmentShader = RawResourceReader.readTextFileFromRawResource(context,
                    R.raw.lesson_seven_fragment_shader);

            int vertexShaderHandle = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            int fragmentShaderHandle = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            // Attribute names listed here match the lookups done in draw.
            mProgram = GLUtil.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                    new String[]{"a_Position", "a_Normal", "a_Color"});
        }
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        // Returns early when the constructor saw zero vertices and left the buffer unset.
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
        // Eye-space model-view for the shader's lighting; the projection is already folded into
        // renderParameter.mvpMatrix.
        Matrix.multiplyMM(mMVMatrix, 0, renderParameter.mViewMatrix, 0, renderParameter.mModel, 0);


        // Calculate position of the light.
        Matrix.setIdentityM(mLightModelMatrix, 0);


        // Factor 1 here rather than 2, so for scale 4 the light lands at (0, -4, 2), and any scale
        // below 1 gives (0, -1, 0.5).
        float lightY = 1 * ((renderParameter.scale < 1) ? 1:(renderParameter.scale));
        float lightZ = ((renderParameter.scale < 1) ? 1:(renderParameter.scale)) / 2;
        float lightX = 0;
        Matrix.translateM(mLightModelMatrix, 0, lightX, -lightY, lightZ);

        float[] temp = new float[4];
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = 0;
        temp[3] = 1;
        // Applying the translation to the homogeneous origin gives the light's world position, and
        // the view matrix then maps it to eye space.
        Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0, temp, 0);
        Matrix.multiplyMV(mLightPosInEyeSpace, 0, renderParameter.mViewMatrix, 0, mLightPosInWorldSpace, 0);

        // Pass in the position information
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, renderParameter.mvpMatrix, 0);
        // Pass in the lighting position.
        GLES20.glUniform3f(mLightPosHandle, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]);

        // ---------- load propper fragment of the buffer ----------
        int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + 4) * BYTES_PER_FLOAT;
        // glVertexAttribPointer's Buffer form reads from the current position, so this and the
        // next two position() calls select float offsets 0, 3 and 6.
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

        // Vertices are taken three at a time as triangles, so a trailing one or two vertices draw
        // nothing.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        // Attribute arrays are shared GL state, so they are disabled to keep them from leaking
        // into later draws.
        GLES20.glDisableVertexAttribArray(mColorHandle);
        GLES20.glDisableVertexAttribArray(mNormalHandle);
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Transformation matrix of the light point.
        float[] pointMVPMatrix = new float[16];
        Matrix.multiplyMM(pointMVPMatrix, 0, renderParameter.mViewMatrix, 0, mLightModelMatrix, 0);
        Matrix.multiplyMM(mTemporaryMatrix, 0, renderParameter.mProjectionMatrix, 0, pointMVPMatrix, 0);
        System.arraycopy(mTemporaryMatrix, 0, pointMVPMatrix, 0,16);

        // Draw the point.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
    }

    private float[] mTemporaryMatrix = new float[16];
    private void drawLight() {
    }

}
