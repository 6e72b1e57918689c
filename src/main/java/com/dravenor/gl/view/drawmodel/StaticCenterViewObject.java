/*
 * Draws a square, textured pin (and, when a label quad is supplied, a text quad) at a world-space
 * center point with OpenGL ES 2.0. The constructor builds the shader program, the shared index and
 * texture-coordinate buffers, and the pin and optional text textures. buildModelPin derives the
 * four corners from the center, tilts them about the X axis by the eye angle, then spins them
 * about the Z axis, and stores them as pointerNodes and vertexBuffer. rebuildModel reruns this
 * whenever the render parameters change and then refreshes the bounding sphere from pointerNodes.
 * draw renders two triangles per quad using the combined projection and view matrix.
 */
package com.dravenor.gl.view.drawmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.dravenor.gl.model.Sphere;
import com.dravenor.gl.utils.TextureForText;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.NodeModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Only pin with center point :)
 */
public class StaticCenterViewObject extends GeneralOpenGLDrawing {

	/**
	 * Gets a fresh copy of the center array each time setCenterPoint runs, when it is not null.
	 */
	Metadata metadata;

	private String text;

	private int mProgram;

	private int mTextureDataPinHandle;
	private int mTextureDataTextHandle;

	/**
	 * centerZPin is the mean z of corners p0 and p1 after the tilt in buildModelPin.
	 */
	private float centerX, centerY, centerZ, centerZPin;
	/**
	 * Two triangles, (0,1,3) and (1,2,3), cover the quad p0..p3 built in buildModelPin; the text
	 * quad reuses these indices.
	 */
	private short drawOrder[] = { 0, 1, 3, 1, 2, 3 }; // order to draw vertices
	public FloatBuffer vertexBuffer;

	public FloatBuffer vertexTextBuffer;

	private int vertexStride;
	/**
	 * Set to 3 (x, y, z) in the constructor; vertexStride is derived from it when the vertex
	 * buffer is built.
	 */
	int COORDINATES_PER_VERTEX = 0;
	public ShortBuffer drawListBuffer;

	/**
	 * One (s,t) pair per corner in vertex order: p0 gets (0,0), p1 (0,1), p2 (1,1), p3 (1,0).
	 */
	float[] textureTS = new float[]{
			0f, 0f, // 00
			0f, 1f, // 01
			1f, 1f,// 11
			1f, 0f // 10
	};
	private FloatBuffer textureBuffer;
	public float color[] = new float[4];
	public FloatBuffer colorBuffer;

	/**
	 * Side length of the pin in world units before buildModelPin divides it by the current scale.
	 */
	float widthHeightOFPin = 0.2f;

	/**
	 * Held in radians; currentAngel keeps the last accepted value in degrees for the change
	 * threshold in setAngleObjectRotate.
	 */
	float angleObjectRotate = 0f;
	/**
	 * When true the Z rotation is -mAngle + angleObjectRotate, so the pin turns with the map; when
	 * false it is only -angleObjectRotate.
	 */
	boolean isLocationLockedToMap = true;

	float currentAngel;

	private float mScale = 1;
	private float mAngle = 0;
	private float eyeY = 0f;

	TextureForText textureForText;

	public boolean disableRebuild;

	/**
	 * -1 marks "never rebuilt", forcing the first rebuildModel call to build geometry even if
	 * scale and angles match the defaults.
	 */
	private float widthGLView = -1f;

	float staticZPoint = 0;

	public Metadata getMetadata() {
		return metadata;
	}

	public void setAngleObjectRotate(float angleObjectRotate) {
		isLocationLockedToMap = false;

		// Changes of 2 degrees or less in magnitude are ignored. For example, current 10 and new
		// 11.5 differ by 1.5, so nothing is stored. Since absolute values are compared, -30 and 30
		// count as equal. The lock flag above is cleared even when the rebuild is skipped.
		if (Math.abs(Math.abs(currentAngel) - Math.abs(angleObjectRotate)) > 2f) {
			this.angleObjectRotate = (float) (angleObjectRotate * (Math.PI / 180d));
			currentAngel = angleObjectRotate;
			buildModelPin();
		}
	}

	/**
	 * Passing true zeroes the object's own rotation so only the map angle applies; passing false
	 * keeps the stored angle. Either way the quad is rebuilt.
	 */
	public void setFixedAngle(boolean always) {
		isLocationLockedToMap = always;

		if (always) {
			angleObjectRotate = 0f;
			currentAngel = 0f;
		}
		buildModelPin();

	}

	public float[] getCenter() {
		return new float[] { centerX, centerY, centerZ };
	}

	String uri;
	Bitmap bitmap;

	/**
	 * The bitmap is turned into a texture during the next draw, which then replaces
	 * mTextureDataPinHandle and drops the bitmap reference.
	 */
	public void updateTextureHandlerOfPin(String  uri, Bitmap bitmap) {
		this.uri = uri;
		this.bitmap = bitmap;
	}
	public void updateTextureHandlerOfPin(int textureHandle) {
		mTextureDataPinHandle = textureHandle;
	}

	/**
	 * Rebuilds the quad but not spherePin, which only changes in buildPointSphereObject. centerZ
	 * is overwritten with staticZPoint * scale the next time rebuildModel passes its change check.
	 */
	public void setCenterPoint(float centerX, float centerY, float centerZ) {

		if (metadata != null) {
			metadata.center = new float[] { centerX, centerY, centerZ };
		}

		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;

		buildModelPin();

	}

	boolean disableCenterOffset;

	public void setDisableCenterOffset(boolean disableCenterOffset) {
		this.disableCenterOffset = disableCenterOffset;
	}

	/**
	 * The text texture is created only for a non-empty aboutText; otherwise textureForText stays
	 * null and draw skips the text pass.
	 */
	public StaticCenterViewObject(Context context, int drawablePin, String aboutText, float widthHeightPin, int size, Metadata metadata, float staticZPoint
	) {
		this.staticZPoint  = staticZPoint;
		this.metadata = metadata;
		this.text = aboutText;
		this.widthHeightOFPin = widthHeightPin;

		color = new float[] { 1, 1, 0, 1 };

		COORDINATES_PER_VERTEX = 3;

		// initialize byte buffer for the draw list
		ByteBuffer dlb = ByteBuffer.allocateDirect(// (# of coordinate values * 2 bytes per short)
				drawOrder.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);

		// initialize byte buffer for the color
		ByteBuffer cbb = ByteBuffer.allocateDirect(// (# of color values * 4 bytes per float)
				color.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(color);
		colorBuffer.position(0);

		textureBuffer = ByteBuffer.allocateDirect(textureTS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(textureTS).position(0);

		// Create vertex shader
		String vertexShaderCode = "" + 
				  "uniform mat4 uMVPMatrix;" +
				  "attribute vec2 a_TexCoordinate; "
				 + "attribute vec4 vPosition;"
				 + "varying vec2 v_TexCoordinate;   // This will be passed into the fragment shader.    \t\t\n" + 
				 "void main() {  " + 
				 "gl_Position = uMVPMatrix * vPosition;" +
				 "// Pass through the texture coordinate.\n" +
				 "\tv_TexCoordinate = a_TexCoordinate;                                      \n" + 
				 "}";

		int vertexShader = com.dravenor.gl.utils.GLUtil.compileShader(GLES20.GL_VERTEX_SHADER,
				vertexShaderCode);
		String fragmentShaderCode = "precision mediump float;" +
				"uniform vec4 vColor;"
				+ "uniform sampler2D u_Texture;    // The input texture.\n" 
				+ "varying vec2 v_TexCoordinate;   // Interpolated texture coordinate per fragment.\n"
				+ "void main() {"
				+ "    gl_FragColor = "
				+ "  texture2D(u_Texture, v_TexCoordinate);" +
						 "}";

		int fragmentShader = com.dravenor.gl.utils.GLUtil.compileShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentShaderCode);

		// create and link the OpenGL ES program
		mProgram = com.dravenor.gl.utils.GLUtil.createAndLinkProgram(vertexShader, fragmentShader, new String[] { "a_TexCoordinate" });

		mTextureDataPinHandle = TextureUtil.getInductance().loadTexture(context, drawablePin);

		if (!TextUtils.isEmpty(aboutText)) {
			  textureForText = TextureUtil.getInductance().createTextureForText(aboutText, size);
				mTextureDataTextHandle = textureForText.handler;
		}
}

	public void buildModelPin() {

		// Example: widthHeightOFPin 0.2 at scale 2 gives a width of 0.1.
		float width = widthHeightOFPin / mScale;

		// By default the quad sits above the center with the center at its bottom middle. With
		// center (0,0) and width 0.1: p0 (-0.05,0.1), p1 (-0.05,0), p2 (0.05,0), p3 (0.05,0.1).
		float p0_x = (centerX - width / 2);
		float p0_y = (centerY + width/1f);
		float p1_x = (centerX + width / 2);
		float p1_y = (centerY);

		// Centers the quad vertically on the point instead, spanning y from center - w/2 to center
		// + w/2.
		if(this.disableCenterOffset){
			p0_y = (centerY + width/2);
			p1_y = (centerY - width/2);
		}

		NodeModel p0 = new NodeModel(p0_x, p0_y, centerZ);
		NodeModel p1 = new NodeModel(p0_x, p1_y, centerZ);
		NodeModel p2 = new NodeModel(p1_x, p1_y, centerZ);
		NodeModel p3 = new NodeModel(p1_x, p0_y, centerZ);

		// tilt the quad around the X axis by the eye angle
		float sin = (float) Math.sin((float) (eyeY));
		float cos = (float) Math.cos((float) (eyeY));

		// A y offset d becomes (d*cos, -d*sin) in (y, z). Corners level with the center stay put,
		// and eyeY 0 leaves the quad flat.
		float dif = (p0.y  - (centerY));
		p0.z = -dif * sin + (centerZ );
		p0.y = dif * cos + (centerY);

		dif = (p1.y  - (centerY));
		p1.z = -dif * sin + (centerZ );
		p1.y = dif * cos + (centerY);

		dif = (p2.y  - (centerY));
		p2.z = -dif * sin + (centerZ );
		p2.y = dif * cos + (centerY);

		dif = (p3.y  - (centerY));
		p3.z = -dif * sin + (centerZ );
		p3.y = dif * cos + (centerY);
		
		this.centerZPin = (p0.z+p1.z)/2f;

		// rotate the quad around the Z axis through the center point
		float zPoint = this.isLocationLockedToMap ? (float) (-mAngle + angleObjectRotate) : -angleObjectRotate;

		float sin_d = (float) Math.sin((double) zPoint);
		float cos_d = (float) Math.cos((double) zPoint);

		// Standard 2D rotation about the center. Each x is written before its y, but the y line
		// reads getY() before y itself is reassigned, and dif still holds the old x offset, so
		// both lines use the pre-rotation values.
		dif = (p0.x  - (centerX));
		p0.x = dif * cos_d - (p0.getY( ) -  centerY) * sin_d + (centerX);
		p0.y = dif * sin_d + (p0.getY( ) -  centerY) * cos_d + (centerY);

		dif = (p1.x   - (centerX));
		p1.x = dif * cos_d - (p1.getY( ) -   centerY) * sin_d + (centerX);
		p1.y = dif * sin_d + (p1.getY( ) -  centerY) * cos_d + (centerY);
		
		dif = (p2.x   - (centerX));
		p2.x = dif * cos_d - (p2.getY( ) -  centerY) * sin_d + (centerX);
		p2.y = dif * sin_d + (p2.getY( ) -   centerY) * cos_d + (centerY);

		dif = (p3.x   - (centerX));
		p3.x = dif * cos_d - (p3.getY( ) -   centerY) * sin_d + (centerX);
		p3.y = dif * sin_d + (p3.getY( ) -   centerY) * cos_d + (centerY);
		
		// Kept for buildPointSphereObject, which reads corners 0 and 2.
		pointerNodes = new NodeModel[]{p0,p1,p2,p3};
		 vertexBuffer = buildVertexBuffer(p0, p1, p2, p3);
	}

	/**
	 * Builds the vertex buffer for the pin quad.
	 */
	private FloatBuffer buildVertexBuffer(NodeModel p0, NodeModel p1, NodeModel p2, NodeModel p3) {
		float drawVertices[] = new float[] {
		p0.x, p0.y, p0.z,
		p1.x, p1.y, p1.z, 
		p2.x, p2.y, p2.z,
		p3.x, p3.y, p3.z };
		// 3 floats at 4 bytes each give a 12-byte stride between vertices.
		vertexStride = COORDINATES_PER_VERTEX * 4; // 4 bytes per float
		ByteBuffer bb = ByteBuffer.allocateDirect(drawVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer1 = bb.asFloatBuffer();
		vertexBuffer1.put(drawVertices);
		vertexBuffer1.position(0);
		
		return vertexBuffer1;
	}

	public void rebuildModel(RenderParameter rp) {
		
		// Geometry is recomputed only when scale, map angle or eye angle change, or on the first
		// call; disableRebuild freezes it regardless.
		if ((mScale != rp.scale || mAngle != rp.angleRad || eyeY != rp.eyeYRad || widthGLView == -1f) &&  (!disableRebuild   )) {
			// Example: staticZPoint 0.5 at scale 2 gives centerZ 1.
			this.centerZ = staticZPoint*rp.scale;

			this.eyeY = rp.eyeYRad;
			this.mScale = rp.scale;
			this.mAngle = rp.angleRad;
			this.widthGLView = rp.widthGLView;

			buildModelPin();
			
			buildPointSphereObject();
		}
	}
	
	Sphere spherePin;
	Sphere sphereText;

	NodeModel  [] pointerNodes;
	
	NodeModel  [] textNodes;

	public Sphere getSpherePin() {
		return spherePin;
	}

	public Sphere getSphereText() {
		return sphereText;
	}

	/**
	 * The sphere is centered on the midpoint of diagonal p0–p2, with half the diagonal as its
	 * radius. A flat quad of width 0.1 gives r ≈ 0.0707. pointerNodes must already be built by
	 * buildModelPin.
	 */
	public void buildPointSphereObject() {
		Sphere sphere = new Sphere();
		
		sphere.x = (this.pointerNodes[0].x+this.pointerNodes[2].x)/2f;
		sphere.y = (this.pointerNodes[0].y+this.pointerNodes[2].y)/2f; 
		sphere.z = (this.pointerNodes[0].z+this.pointerNodes[2].z)/2f; 
		
		sphere.r = (float) Math.sqrt(Math.pow(sphere.x - this.pointerNodes[0].x, 2) +  
                Math.pow(sphere.y - this.pointerNodes[0].y, 2) +  
                Math.pow(sphere.z - this.pointerNodes[0].z, 2)); 

		this.spherePin = sphere;
	}

	/**
	 * Define sphere without according width and height of text
	 * */
	public void buildTextSphereObject() {
		Sphere sphere = new Sphere();
		
		if(textNodes != null){
			sphere.x = (this.textNodes[0].x+this.textNodes[2].x)/2f;
			sphere.y = (this.textNodes[0].y+this.textNodes[2].y)/2f;
			sphere.z = (this.textNodes[0].z+this.textNodes[2].z)/2f;
			sphere.r = (float) Math.sqrt(Math.pow(sphere.x - this.textNodes[0].x, 2) + Math.pow(sphere.y - this.textNodes[0].y, 2) +
				Math.pow(sphere.z - this.textNodes[0].z, 2));
			this.sphereText = sphere;
		}
	}

	/**
	 * With vertexBuffer null, draw does nothing until buildModelPin assigns a new buffer.
	 */
	public void disableDrawObject() {
		this.vertexBuffer	= null;

		this.vertexTextBuffer	= null;
	}

	public void disableDrawText() {
		this.vertexTextBuffer	= null;
	}

	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 * 
	 * @param rp
	 *            - The render parameters holding the projection and view matrices.
	 */
	@Override
	public void draw(RenderParameter rp) {
		if(this.vertexBuffer != null){
			
			// Upload happens here in draw, on the rendering thread, and the bitmap is cleared so
			// it is uploaded once.
			if(bitmap != null && ! bitmap.isRecycled()){
				mTextureDataPinHandle = TextureUtil.getInductance().createTexture(uri, bitmap);
				bitmap=null;
			}
			
			GLES20.glUseProgram(mProgram); // Add program to OpenGL ES environment
			int mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition"); // get handle to vertex shader's vPosition member

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataPinHandle); // Bind the texture to this unit.
			int mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture"); // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
			GLES20.glUniform1i(mTextureUniformHandle, 0);
			GLES20.glEnableVertexAttribArray(mPositionHandle);  // Enable a handle to the pin vertices
			GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride,vertexBuffer); // Prepare the pin coordinate data

			int mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
			// Pass in the texture coordinate information
            textureBuffer.position(0);
            	
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2,GLES20.GL_FLOAT, false, 0, textureBuffer);

            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

			// get handle to fragment shader's vColor member
		    int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
		    
		    // Set color for drawing the pin
		    GLES20.glUniform4fv(mColorHandle, 1, color, 0);

			// get handle to shape's transformation matrix
			int mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram,
					"uMVPMatrix");

			// Pass the projection and view transformation to the shader
			float[] vpM = new float[16];
			// vpM = projection × view; there is no model matrix because the vertices are already
			// placed in world space.
			Matrix.multiplyMM(vpM, 0, rp.mProjectionMatrix, 0, rp.mViewMatrix, 0);
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, vpM, 0);

			// Draw the pin
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
					GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

			// The text pass keeps the program, the index buffer and the texture coordinates, and
			// swaps only the positions and the texture unit.
			if(textureForText != null && vertexTextBuffer != null){
				
				GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride,vertexTextBuffer); // Prepare the text coordinate data

				// Set the active texture unit to texture unit 1.
		        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		        // Bind the texture to this unit.
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataTextHandle);

		        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
		        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
		        GLES20.glUniform1i(mTextureUniformHandle, 1);
		        
		        // Draw the text
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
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
		// Produces {'label'}, for example {'Home'}; a null text gives {'null'}.
		return '{'+"'"+this.text+"'"+'}';
	}

}
