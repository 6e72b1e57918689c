package com.dravenor.gl.view.interfaces;

/**
 * This listener will be called before change to new floor
 */
public interface OnFloorReadyToChangesListener {
    /**
     * Implementers must keep this capitalised method name.
     */
    void OnFloorReadyForChanges();
}
