package com.dravenor.gl.view.drawmodel;

import android.opengl.GLES20;

import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.view.overlay.model.RenderParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws triangles in one flat colour. The vertices may be replaced from another thread through
 * setNodes (triangulation delivers them on its own thread), so reading and replacing them are
 * synchronized. The program is built in the constructor, which must run on the GL thread.
 */
public class SimpleGLDrawObject extends GeneralOpenGLDrawing {

    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "void main() {\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 u_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = u_Color;\n" +
            "}\n";

    private final int coordinatesPerVertex;
    private final float[] color;
    private final ShortBuffer drawListBuffer;
    private final int drawListLength;
    private final int mProgram;
    private FloatBuffer vertexBuffer;
    private int vertexCount;

    /**
     * @param coordinates initial vertices; fewer floats than one vertex draw nothing
     * @param color       RGBA from 0 to 1
     * @param drawOrder   vertex indices to draw, or null to draw the vertices in order
     */
    public SimpleGLDrawObject(int coordinatesPerVertex, float[] coordinates, float[] color, short[] drawOrder) {
        this.coordinatesPerVertex = coordinatesPerVertex;
        this.color = color;
        if (drawOrder != null) {
            drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            drawListBuffer.put(drawOrder).position(0);
            drawListLength = drawOrder.length;
        } else {
            drawListBuffer = null;
            drawListLength = 0;
        }
        setNodes(coordinates);
        int vertexShader = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        mProgram = GLUtil.createAndLinkProgram(vertexShader, fragmentShader, new String[]{"a_Position"});
    }

    /**
     * Replaces the vertices; null means none. Leftover floats short of a whole vertex are ignored.
     */
    public synchronized void setNodes(float[] coordinates) {
        if (coordinates == null) {
            vertexCount = 0;
            vertexBuffer = null;
            return;
        }
        vertexCount = coordinates.length / coordinatesPerVertex;
        vertexBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(coordinates).position(0);
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        drawWithMatrix(renderParameter.mvpMatrix, GLES20.GL_TRIANGLES);
    }

    /**
     * Draws the vertices as the given primitive (GL_TRIANGLES, GL_TRIANGLE_FAN, ...) with the
     * given model-view-projection matrix.
     */
    protected synchronized void drawWithMatrix(float[] mvpMatrix, int mode) {
        if (vertexBuffer == null || vertexCount == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        int positionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        int colorHandle = GLES20.glGetUniformLocation(mProgram, "u_Color");
        int mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");

        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, coordinatesPerVertex, GLES20.GL_FLOAT, false,
                coordinatesPerVertex * 4, vertexBuffer);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        if (drawListBuffer != null) {
            GLES20.glDrawElements(mode, drawListLength, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        } else {
            GLES20.glDrawArrays(mode, 0, vertexCount);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
    }
}
