/*
 * Draws triangles whose vertices each carry a position and an RGBA colour, using an inline shader
 * pair that passes the colour straight to the fragment. The constructor counts vertices, copies
 * the float array into a native buffer and builds the program; updateCoordinates can swap in new
 * data later. draw binds the two interleaved attributes and the caller's MVP matrix, then draws
 * vertexCount vertices.
 */
package com.dravenor.gl.view.drawmodel;

import android.opengl.GLES20;

import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.view.overlay.model.RenderParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLDrawObject extends GeneralOpenGLDrawing {
	private int mProgram;

	final String vertexShaderString =
	"uniform mat4 u_MVPMatrix;\t\t// A constant representing the combined model/view/projection matrix.      \t\t       \n"
	+
	"\t\t  \t\t\t\n"
	+
	"attribute vec4 a_Position;\t\t// Per-vertex position information we will pass in.   \t\t\t\t\n"
	+
	"attribute vec4 a_Color;\t\t\t// Per-vertex color information we will pass in. \t\t\t\t\n"
	+
	"\t\t  \n"
	+
	"varying vec4 v_Color;\t\t\t// This will be passed into the fragment shader.          \t\t\n"
	+
	"\t\t  \n"
	+
	"void main()                                                 \t\n"
	+
	"{                                                        \n"
	+
	"\tv_Color = a_Color;\n"
	+
	"\t\n"
	+
	"\tgl_Position = u_MVPMatrix * a_Position;                       \t\t  \n"
	+
	"}                                                          ";

	final String fragmentShaderString =
	"precision mediump float;       \t// Set the default precision to medium. We don't need as high of a \n"
	+
	"varying vec4 v_Color;          \t// This is the color from the vertex shader interpolated across the \n"
	+
	"void main()                    \t\t\n"
	+
	"{                              \n"
	+
	"    gl_FragColor = (v_Color );\t\t\n"
	+
	"}                                                                     \t\n"+
	"\n";

	final int BYTES_PER_FLOAT = 4;
	int COORDINATES_PER_VERTEX = 0;
	private int vertexCount;
	public float[] color = new float[4];
	public FloatBuffer objectDataBuffer;

	public GLDrawObject(int COORDINATES_PER_VERTEX, float[] mPointCoords)
	{
		this.COORDINATES_PER_VERTEX = COORDINATES_PER_VERTEX;
		// vertexCount treats COORDINATES_PER_VERTEX as floats per vertex while draw reads 7 (3
		// position + 4 colour), so 21 floats give 3 vertices, one triangle; a value of 0 throws
		// ArithmeticException.
		vertexCount = mPointCoords.length / this.COORDINATES_PER_VERTEX;
		// With no vertices neither buffer nor program is made, so draw does nothing.
		if(this.vertexCount != 0) {
			updateCoordinates(mPointCoords);
			int vertexShaderHandle = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderString);
			int fragmentShaderHandle = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderString);
			mProgram = GLUtil.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
				new String[]{"a_Color"});
		}
	}

	public void updateCoordinates(float[] mPointCoords) {
		// Replaces the whole buffer and recounts vertices from the new array.
		vertexCount = mPointCoords.length / COORDINATES_PER_VERTEX;
		ByteBuffer bb = ByteBuffer.allocateDirect(
			mPointCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		objectDataBuffer = bb.asFloatBuffer();
		objectDataBuffer.put(mPointCoords);
		objectDataBuffer.position(0);
	}

	private final int mPositionDataSize = 3;
	private final int mColorDataSize = 4;
	@Override
	public void draw(RenderParameter renderParameter) {
		if(objectDataBuffer != null) {
			GLES20.glUseProgram(mProgram);
			int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
			int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
			int mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");

			objectDataBuffer.position(0);
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			// Each vertex is (3 + 4) × 4 = 28 bytes.
			final int stride = (mPositionDataSize + mColorDataSize) * BYTES_PER_FLOAT;
			GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
				stride, objectDataBuffer);


			// Position 3 counts floats, so colour reading starts 12 bytes into each vertex.
			objectDataBuffer.position(mPositionDataSize);
			GLES20.glEnableVertexAttribArray(mColorHandle);
			GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false,
				stride, objectDataBuffer);

			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, renderParameter.mvpMatrix, 0);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
			GLES20.glDisableVertexAttribArray(mColorHandle);
			GLES20.glDisableVertexAttribArray(mPositionHandle);

		}
	}
}
