/*
 * Draws a textured, lit floor mesh from a caller-supplied interleaved vertex buffer. The
 * constructor compiles shaders read from raw resources and loads a repeating floor texture, but
 * only when vertexCount is non-zero; otherwise objectDataBuffer stays null and draw does nothing.
 * Each draw places a point light whose position grows with the current scale, moves it into eye
 * space, and binds position, normal and texture attributes at their offsets within each vertex
 * before drawing the triangles.
 */
package com.dravenor.gl.view.drawmodel;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.utils.RawResourceReader;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.view.overlay.model.RenderParameter;

import java.nio.FloatBuffer;

public class GLDrawFloorGroundWithLightObject extends GeneralOpenGLDrawing {

	private int mProgram;
	private int mAndroidDataHandle;
	/**
	 * Texture floats per vertex; the stride uses this while the pointer uses
	 * TEXTURE_COORDINATE_DATA_SIZE, both 2.
	 */
	private final int mTextureDataSize = 2;

	private final float[] mLightPosInModelSpace = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
	private float[] mLightModelMatrix = new float[16];
	private final float[] mLightPosInWorldSpace = new float[4];
	private final float[] mLightPosInEyeSpace = new float[4];

	final int BYTES_PER_FLOAT = 4;
	static final int POSITION_DATA_SIZE = 3;
	static final int NORMAL_DATA_SIZE = 3;
	static final int TEXTURE_COORDINATE_DATA_SIZE = 2;

	int COORDINATES_PER_VERTEX = 0;
	private final int vertexCount;
	public float[] color = new float[4];
	public FloatBuffer objectDataBuffer;

	public GLDrawFloorGroundWithLightObject(Context context, int vertexCount, FloatBuffer buffer)
	{
		this.vertexCount = vertexCount;
		// The buffer is read as vertexCount vertices of 8 floats each: x,y,z, normal x,y,z, then
		// s,t.
		if(this.vertexCount != 0) {
			objectDataBuffer = buffer;
			objectDataBuffer.position(0);

			String vertexShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.floor_ground_vertex_shader);
			String fragmentShader = RawResourceReader.readTextFileFromRawResource(context, R.raw.floor_ground_fragment_shader);
			int vertexShaderHandle = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
			int fragmentShaderHandle = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
			mProgram = GLUtil.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
				new String[]
					{"a_Position", "a_Normal", "a_TexCoordinate"});
			mAndroidDataHandle = TextureUtil.getInductance().loadTextureRepeat(context, R.drawable.background_floor);
		}
	}

	@Override
	public void draw(RenderParameter renderParameter)
	{
		if(objectDataBuffer != null)
		{
			GLES20.glUseProgram(mProgram);
			int      mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
			int      mMVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVMatrix");
			int      mLightPosHandle = GLES20.glGetUniformLocation(mProgram, "u_LightPos");
			int      mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
			int      mNormalHandle = GLES20.glGetAttribLocation(mProgram, "a_Normal");
			int      mTextureHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
			int      mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");

			float[] mMVMatrix = new float[16];
			Matrix.setIdentityM(mMVMatrix, 0);
			// Model-view matrix (view × model) for u_MVMatrix, kept apart from the full MVP matrix
			// the caller supplies.
			Matrix.multiplyMM(mMVMatrix, 0, renderParameter.mViewMatrix, 0, renderParameter.mModel, 0);

			Matrix.setIdentityM(mLightModelMatrix, 0);
			// The light sits at (0, -len, len/2) with len the scale floored at 1: scale 0.5 gives
			// (0, -1, 0.5), scale 4 gives (0, -4, 2).
			float len = (renderParameter.scale < 1.0f ? 1.0f : renderParameter.scale);
			Matrix.translateM(mLightModelMatrix, 0,0.0f , -1.0f * len, len / 2f);
			float[] mLightPosInModelSpace = new float[] {0.0f, 0f, 0.0f, 1.0f};
			Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0, mLightPosInModelSpace, 0);
			// Only the view matrix is applied, so u_LightPos is in the same eye space as positions
			// multiplied by u_MVMatrix.
			Matrix.multiplyMV(mLightPosInEyeSpace, 0, renderParameter.mViewMatrix, 0, mLightPosInWorldSpace, 0);

			GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, renderParameter.mvpMatrix, 0);

			GLES20.glUniform3f(mLightPosHandle, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mAndroidDataHandle);
			GLES20.glUniform1i(mTextureUniformHandle, 0);

			objectDataBuffer.position(0);
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			// Each vertex spans (3 + 3 + 2) × 4 = 32 bytes.
			final int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + mTextureDataSize) * BYTES_PER_FLOAT;
			GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false,
				stride, objectDataBuffer);

			// Buffer positions count floats, so 3 and 6 start the normal and texture pointers at
			// byte offsets 12 and 24 of each vertex.
			objectDataBuffer.position(POSITION_DATA_SIZE);
			GLES20.glEnableVertexAttribArray(mNormalHandle);
			GLES20.glVertexAttribPointer(mNormalHandle, NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false,
				stride, objectDataBuffer);

			objectDataBuffer.position(POSITION_DATA_SIZE + NORMAL_DATA_SIZE);
			GLES20.glEnableVertexAttribArray(mTextureHandle);
			GLES20.glVertexAttribPointer(mTextureHandle, TEXTURE_COORDINATE_DATA_SIZE, GLES20.GL_FLOAT, false,
				stride, objectDataBuffer);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
			// The arrays are disabled after drawing so they are not left enabled for whatever
			// program draws next.
			GLES20.glDisableVertexAttribArray(mTextureHandle);
			GLES20.glDisableVertexAttribArray(mNormalHandle);
			GLES20.glDisableVertexAttribArray(mPositionHandle);
		}
		}
}
