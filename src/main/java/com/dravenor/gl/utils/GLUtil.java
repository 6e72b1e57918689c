package com.dravenor.gl.utils;

import android.opengl.GLES20;
import android.util.Log;

import com.dravenor.net.model.NodeModel;

import java.util.List;

public class GLUtil {
    private static final String TAG = GLUtil.class.getSimpleName();

    /**
     * Compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) and returns
     * its handle; throws if it does not compile.
     */
    public static int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = GLES20.glCreateShader(shaderType);
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderSource);
            GLES20.glCompileShader(shaderHandle);
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }
        }
        if (shaderHandle == 0) {
            throw new RuntimeException("Error creating shader.");
        }
        return shaderHandle;
    }

    /**
     * Links the two shaders into a program. The attribute names are bound to locations 0, 1, ...
     * in array order before linking. Throws if the program does not link.
     */
    public static int createAndLinkProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributes) {
        int programHandle = GLES20.glCreateProgram();
        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }
            GLES20.glLinkProgram(programHandle);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] == 0) {
                Log.e(TAG, "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }
        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }
        return programHandle;
    }

    /**
     * Point-in-polygon by ray crossing: a horizontal ray from the point crosses the polygon's edges
     * an odd number of times when the point is inside. The polygon closes from the last node back
     * to the first.
     */
    public static boolean pnpoly(List<NodeModel> polygon, double x, double y) {
        boolean inside = false;
        int count = polygon.size();
        for (int i = 0, j = count - 1; i < count; j = i++) {
            NodeModel pointI = polygon.get(i);
            NodeModel pointJ = polygon.get(j);
            if (((pointI.y > y) != (pointJ.y > y))
                    && (x < (pointJ.x - pointI.x) * (y - pointI.y) / (pointJ.y - pointI.y) + pointI.x)) {
                inside = !inside;
            }
        }
        return inside;
    }
}
