/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.dravenor.gl.utils.interfaces;

public interface IOverlayManager {
}
