/*
 * Draws a cluster's label text as a textured quad in the 3D scene and keeps a bounding sphere for
 * it. The constructor prepares the fixed index, colour and texture-coordinate buffers, compiles
 * the texture shader pair and, when a label string is given, renders it into a text texture.
 * setCenterPoint and rebuildModel feed the anchor point and the current scale, angle and eye tilt
 * into buildModelText, which recomputes the four corners and the vertex buffer. draw then maps the
 * texture onto those corners with the caller's MVP matrix, and buildTextSphereObject reads the
 * corners buildModelText last stored, so it must follow it.
 */
package com.dravenor.gl.view.drawmodel;

import android.opengl.GLES20;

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

public class ClusterViewObject extends GeneralOpenGLDrawing
{
	private int mProgram;
	public float[] color = new float[4];
	public FloatBuffer vertexBuffer;
	public FloatBuffer colorBuffer;
	public ShortBuffer drawListBuffer;
	TextureForText textureForText;
	boolean disableCenterOffset;
	private  int vertexStride;
	/**
	 * Indices into the corners p1..p4 that split the quad into two triangles sharing the p2–p4
	 * edge.
	 */
	private short drawOrder[] = {0, 1, 3, 1, 2, 3}; // order to draw vertices
	int COORDINATES_PER_VERTEX = 0;
	float widthHeightOFPin = 0.2f;
	private float centerX, centerY, centerZ;
	private float centerZPin;
	/**
	 * Last render parameters applied; widthGLView at -1 marks that rebuildModel has not run yet,
	 * which forces its first rebuild.
	 */
	private float mScale = 1.0f, mAngle = 0.0f, eyeY = 0.0f, widthGLView = -1.f;
	private String clusterSize;
	Sphere sphereText;
	Metadata metadata;

	/**
	 * Texture (s,t) pairs in corner order p1..p4: p1, the top-left corner, gets (0,0) and p3,
	 * bottom-right, gets (1,1), so the texture's t axis runs downward over the quad.
	 */
	float textureTS[] = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f};
	private FloatBuffer textureBuffer;
	private int mTextureDataTextHandle;

	/**
	 * Corners p1..p4 from the latest buildModelText; null until that has run with a text texture.
	 */
	NodeModel textNodes[];
	public Metadata getMetadata() {
		return metadata;
	}
	public float[] getCenter() {
		return new float[]{centerX,centerY,centerZ};
	}

	public void setCenterPoint(float x, float y, float z) {
		centerX = x;
		centerY = y;
		centerZ = z;
		// The quad is rebuilt at once so the vertex buffer follows the new anchor.
		this.buildModelText();
	}

	public void setDisableCenterOffset(boolean disableCenterOffset) {
		this.disableCenterOffset = disableCenterOffset;
	}

	private FloatBuffer buildVertexBuffer(NodeModel p1, NodeModel p2, NodeModel p3, NodeModel p4){

		float vertexMatrix[] =
				new float[]{
						p1.x,p1.y,p1.z, //p1
						p2.x,p2.y,p2.z,  //p2
						p3.x,p3.y,p3.z, //p3
						p4.x,p4.y,p4.z //p4
				};

		// COORDINATES_PER_VERTEX is 3 once the constructor has run, giving a 12-byte stride for
		// tightly packed x,y,z floats.
		vertexStride = COORDINATES_PER_VERTEX * 4; // 4 bytes per float

		// A direct, native-order buffer is what glVertexAttribPointer reads; the 12 floats take 48
		// bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect( vertexMatrix.length * 4);
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vertexMatrix);
		vertexBuffer.position(0);
		return vertexBuffer;
	}

	public ClusterViewObject(String size, float widthHeight, int textSize, Metadata metadata)
	{
		this.metadata = metadata;
		this.clusterSize = size;
		this.widthHeightOFPin = widthHeight;
		color = new float[]{1f, 1f, 0f, 1f};
		// Set before any buildVertexBuffer call, since vertexStride is derived from it.
		COORDINATES_PER_VERTEX = 3;
		// Plane buffer
		ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2); // (# of coordinate values * 2 bytes per short)
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);

		ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(color);
		colorBuffer.position(0);

		textureBuffer = ByteBuffer.allocateDirect(textureTS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(textureTS).position(0);

		String vertexShaderCode2D =
			"uniform mat4 uMVPMatrix;" +
					"attribute vec2 a_TexCoordinate; " +
					"attribute vec4 vPosition;" +
						"varying vec2 v_TexCoordinate;   // This will be passed into the fragment shader.    \t\t\n"+
					"void main() {" +
						// the matrix must be included as a modifier of gl_Position
						"  gl_Position = uMVPMatrix * vPosition;"+
						"// Pass through the texture coordinate.\n" +
						"\tv_TexCoordinate = a_TexCoordinate;                                      \n"+
					"}";

		int vertexShader = GLUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode2D);
		String fragmentShaderCode2D =
			"precision mediump float;" +
			"uniform vec4 vColor;" +
			"uniform sampler2D u_Texture;    // The input texture.\n"+

			"varying vec2 v_TexCoordinate;   // Interpolated texture coordinate per fragment.\n"+

			"void main() {"+
				"    gl_FragColor =   texture2D(u_Texture, v_TexCoordinate);"+
			"}";
		int fragmentShader = GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode2D);
		mProgram = GLUtil.createAndLinkProgram(vertexShader, fragmentShader,
			new String[]
			{
				"a_TexCoordinate"
			});
		// With a null size no texture exists, so buildModelText and draw both do nothing for this
		// object.
		if(size != null)
		{
			textureForText = TextureUtil.getInductance().createTextureForTextOnCircle(size, textSize);
			mTextureDataTextHandle = textureForText.handler;
		}
	}

	public void buildModelText()
	{
		if(textureForText != null)
		{
			// Converts the text bitmap's size into GL units by dividing by the view width, then by
			// the scale so a larger scale yields a smaller quad; a 200-pixel-wide rect,
			// widthGLView 1000 and mScale 2 give width 0.1.
			float width = textureForText.textRect.width() / widthGLView;
			float height = textureForText.textRect.height() / widthGLView;
			width = width/mScale;
			height = height/mScale;
			float cX = centerX;
			// cY is the bottom edge, so the quad spans centerY - height/2 to centerY + height/2
			// and is centred on centerX.
			float cY = centerY - (height/2f);
			float cZ = centerZ;

			float x1 = cX - (width/2f);
			float x2 = cX + (width/2f);
			NodeModel p1 = new NodeModel(cX - (width/2f),cY + height ,cZ);
			NodeModel p2 = new NodeModel(cX - (width/2f),cY ,cZ);
			NodeModel p3 = new NodeModel(cX + (width/2f),cY ,cZ);
			NodeModel p4 = new NodeModel(cX + (width/2f),cY + height,cZ);
			//rebuild Y!
			float sin = (float) Math.sin(eyeY);
			float cos = (float) Math.cos(eyeY);
			p1.z = (cZ-centerZ) * cos - (p1.y - cY) * sin + centerZ;
			p1.y = (cZ- centerZ) * sin + (p1.y - cY) * cos + cY;
			p2.z = (cZ-centerZ) * cos - (p2.y - cY) * sin + centerZ;
			p2.y = (cZ- centerZ) * sin + (p2.y - cY) * cos + cY;
			p3.z = (cZ-centerZ) * cos - (p3.y - cY) * sin + centerZ;
			p3.y = (cZ- centerZ) * sin + (p3.y - cY) * cos + cY;
			p4.z = (cZ-centerZ) * cos - (p4.y - cY) * sin + centerZ;
			p4.y = (cZ- centerZ) * sin + (p4.y - cY) * cos + cY;
			// Then turns the quad about the anchor (centerX, centerY) in the x-y plane by -mAngle,
			// starting from the unrotated x1/x2 and the tilted y; again x is written first because
			// both lines need the old y.
			sin = (float) Math.sin(-mAngle);
			cos = (float) Math.cos(-mAngle);
			p1.x = (x1 - centerX) * cos - (p1.y - centerY)*sin + centerX;
			p1.y = (x1 - centerX) * sin + (p1.y - centerY)*cos + centerY;
			p2.x = (x1 - centerX) * cos - (p2.y - centerY)*sin + centerX;
			p2.y = (x1 - centerX) * sin + (p2.y - centerY)*cos + centerY;
			p3.x = (x2 - centerX) * cos - (p3.y - centerY)*sin + centerX;
			p3.y = (x2 - centerX) * sin + (p3.y - centerY)*cos + centerY;
			p4.x = (x2 - centerX) * cos - (p4.y - centerY)*sin + centerX;
			p4.y = (x2 - centerX) * sin + (p4.y - centerY)*cos + centerY;
			textNodes = new NodeModel[4];
			textNodes[0] = p1;textNodes[1] = p2;textNodes[2] = p3;textNodes[3] = p4;

			vertexBuffer = buildVertexBuffer(p1,p2,p3,p4);
		}
	}

	public void rebuildModel(RenderParameter renderParameter)
	{
		// Rebuilds only when scale, angle or eye tilt differ from the stored values, or on the
		// first call while widthGLView is still -1; a later change in widthGLView alone triggers
		// no rebuild.
		if(mScale != renderParameter.scale
			|| mAngle != renderParameter.angleRad
			|| eyeY != renderParameter.eyeYRad
				|| widthGLView == -1.f)
		{
			mScale = renderParameter.scale;
			mAngle = renderParameter.angleRad;
			eyeY = renderParameter.eyeYRad;
			widthGLView = renderParameter.widthGLView;
			buildModelText();
		}
	}

	public Sphere getSphereText() {
		return sphereText;
	}

	public void buildTextSphereObject() {
		// Bounding sphere centred at the midpoint of the p1–p3 diagonal with radius half that
		// diagonal, so all four corners of the rectangle lie on it; textNodes must already be
		// built by buildModelText.
		Sphere sphereObject = new Sphere();
		sphereObject.x = (textNodes[0].x + textNodes[2].x) / 2f ;
		sphereObject.y = (textNodes[0].y + textNodes[2].y)  / 2f;
		sphereObject.z = (textNodes[0].z + textNodes[2].z)  / 2f;
		sphereObject.r = (float) Math.sqrt(Math.pow(sphereObject.x - textNodes[0].x, 2) + Math.pow(sphereObject.y - textNodes[0].y, 2) + Math.pow(sphereObject.z - textNodes[0].z, 2));
		sphereText = sphereObject;
	}

	public void disableDrawObject() {
		// draw skips this object until the next buildModelText creates a new vertex buffer.
		vertexBuffer = null;
	}

	@Override
	public void draw(RenderParameter params) {
		// Both the corner buffer and the text texture are required; either missing makes this call
		// a no-op.
		if(vertexBuffer != null && textureForText != null) {
			GLES20.glUseProgram(mProgram);
			int mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
			// Buffers are rewound each frame so attribute reading starts at the first element.
			textureBuffer.position(0);
			GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
			GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
			int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
			GLES20.glUniform4fv(mColorHandle, 1, color, 0);
			int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, params.mvpMatrix, 0);

			int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
			GLES20.glEnableVertexAttribArray(mPositionHandle);
			vertexBuffer.position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

			// The label texture is bound to unit 0, which the u_Texture sampler is pointed at
			// next.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataTextHandle);
			int mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
			GLES20.glUniform1i(mTextureUniformHandle, 0);


			// The six indices of drawOrder draw the two triangles of the quad.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}
	}
	public String getText() {
		return clusterSize;
	}
	@Override
	public String toString() {
		return "{'" + clusterSize + "'}";
	}

}
