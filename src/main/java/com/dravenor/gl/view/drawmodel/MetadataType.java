/*
 * Enum with no constants; Metadata uses its own nested MetadataType.
 */
package com.dravenor.gl.view.drawmodel;

public enum MetadataType {


}
