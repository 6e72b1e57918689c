/*
 * Static helpers for the projection math behind touch picking: they unproject a normalized screen
 * point through an inverted model-projection matrix, project a point forward, and test whether a
 * ray's line meets a sphere. getTouchRay and getPointOnMVP both finish with divide_by_w, which
 * turns the homogeneous result into x, y and z coordinates. The rest are small matrix and debug
 * helpers built on android.opengl.Matrix, which stores matrices column-major in 16-element arrays.
 */
package com.dravenor.gl.utils;

import android.opengl.Matrix;

import com.dravenor.gl.model.Ray;
import com.dravenor.gl.model.Sphere;

public class TouchUtil {

  /**
   * Builds the homogeneous point (x, y, z, 1), maps it back through the inverse of mMPMatrix and
   * divides by w, so an NDC point becomes a model-space point. The fourth element keeps the raw w.
   */
  public static float[] getTouchRay(float x, float y, float z, float[] mMPMatrix) {
    final float[] nearMVP = new float[]{x, y, z, 1.0f};
    final float[] ray = new float[4];
    final float[] mMPMatrixInv = new float[16];

    Matrix.invertM(mMPMatrixInv, 0, mMPMatrix, 0);
    Matrix.multiplyMV(ray, 0, mMPMatrixInv, 0, nearMVP, 0);
    divide_by_w(ray);
    return ray;
  }

  /**
   * Unlike getTouchRay, this multiplies by mMPMatrix directly with w set to -1, then divides the
   * first three components by the resulting w.
   */
  public static float[] getPointOnMVP(float x, float y, float z, float[] mMPMatrix) {
    final float[] nearMVP = new float[]{x, y, z, -1.0f};
    final float[] ray = new float[4];

    Matrix.multiplyMV(ray, 0, mMPMatrix, 0, nearMVP, 0);
    divide_by_w(ray);

    return ray;
  }

  /**
   * Solves |p + t*v - s|^2 = r^2 as a quadratic in t, with a = |v|^2, b = 2 v·(p - s) and c = |p -
   * s|^2 - r^2, and reports a real root. Because the sign of t is never checked, points behind the
   * ray origin also count. Example: p at the origin, v = (0,0,1), sphere at (0,0,5) with r = 1
   * gives a = 1, b = -10, c = 24, and 100 - 96 = 4 ≥ 0 returns true.
   */
  public static boolean isIntersectSphereAndRay(final Sphere sphere, final Ray ray) {

    final float a = ray.vector[0] * ray.vector[0] + ray.vector[1] * ray.vector[1] + ray.vector[2] * ray.vector[2];
    final float b = 2 * ray.vector[0] * (ray.point.x - sphere.x) + 2 * ray.vector[1] * (ray.point.y - sphere.y) + 2 * ray.vector[2] * (ray.point.z - sphere.z);
    final float c = sphere.x * sphere.x + sphere.y * sphere.y + sphere.z * sphere.z + ray.point.x * ray.point.x + ray.point.y * ray.point.y + ray.point.z * ray.point.z
        - 2 * (sphere.x * ray.point.x + sphere.y * ray.point.y + sphere.z * ray.point.z)
        - sphere.r * sphere.r;

    return b * b - 4.0f * a * c >= 0;
  }

  /**
   * Runs exactly the same line-versus-sphere discriminant test as isIntersectSphereAndRay, on the
   * given Sphere.
   */
  public static boolean isIntersectRectangleAndRay(final Sphere sphere, final Ray ray) {

    final float a = ray.vector[0] * ray.vector[0] + ray.vector[1] * ray.vector[1] + ray.vector[2] * ray.vector[2];
    final float b = 2 * ray.vector[0] * (ray.point.x - sphere.x) + 2 * ray.vector[1] * (ray.point.y - sphere.y) + 2 * ray.vector[2] * (ray.point.z - sphere.z);
    final float c = sphere.x * sphere.x + sphere.y * sphere.y + sphere.z * sphere.z + ray.point.x * ray.point.x + ray.point.y * ray.point.y + ray.point.z * ray.point.z
        - 2 * (sphere.x * ray.point.x + sphere.y * ray.point.y + sphere.z * ray.point.z)
        - sphere.r * sphere.r;

    return b * b - 4.0f * a * c >= 0;
  }

  /**
   * Only x, y and z are divided, and w stays in place; a w of 0 yields infinities or NaN under
   * float division.
   */
  static void divide_by_w(float[] vector) {
    vector[0] = vector[0] / vector[3];
    vector[1] = vector[1] / vector[3];
    vector[2] = vector[2] / vector[3];
  }

  /**
   * The view matrix maps world to eye space, so its inverse's translation column (indices 12 to 14
   * in column-major order) is the camera's world position. Element 15 is returned as the fourth
   * component.
   */
  public static float[] getCameraPos(float[] viewMatrix) {
    float[] invertedMatrix = new float[16];
    Matrix.invertM(invertedMatrix, 0, viewMatrix, 0);
    return new float[]{invertedMatrix[12], invertedMatrix[13], invertedMatrix[14], invertedMatrix[15]};
  }

  /**
   * Every value gets a trailing ", " and the last two characters are then deleted, so {1, 2}
   * prints "[1.0, 2.0]". The length check keeps an empty array as "[]".
   */
  public static String floatArrayAsString(float[] array) {
    StringBuilder ret = new StringBuilder();
    ret.append("[");
    for (Float i : array) {
      ret.append(i + ", ");
    }
    if (array.length > 0) {
      ret.deleteCharAt(ret.length() - 1);
      ret.deleteCharAt(ret.length() - 1);
    }
    ret.append("]");
    return ret.toString();
  }

  public static float[] getInverseMatrix(float[] m) {
    float[] invM = new float[16];
    Matrix.invertM(invM, 0, m, 0);
    return invM;
  }

  /**
   * Indexes mat row-major, so for an android.opengl.Matrix array this gives the transpose of the
   * matrix times vec, not what multiplyMV returns.
   */
  public static float[] multiplyMat4ByVec4(float[] mat, float[] vec) {
    float[] result = new float[4];

    result[0] = mat[0] * vec[0] + mat[1] * vec[1] + mat[2] * vec[2] + mat[3] * vec[3];
    result[1] = mat[4] * vec[0] + mat[5] * vec[1] + mat[6] * vec[2] + mat[7] * vec[3];
    result[2] = mat[8] * vec[0] + mat[9] * vec[1] + mat[10] * vec[2] + mat[11] * vec[3];
    result[3] = mat[12] * vec[0] + mat[13] * vec[1] + mat[14] * vec[2] + mat[15] * vec[3];

    return result;
  }
}
