/*
 * Stand-in for the native positioning engine (SWIG binding com.norlavik.locator), which cannot be
 * had for this build. Plain Java holding the state the callers set; it computes no positions.
 */
package com.norlavik.locator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands derived sensor information (the heading) to registered listeners.
 */
public class InformationHub {

    private final InputManager inputManager;

    private final List<IOrientationListener> orientationListeners = new CopyOnWriteArrayList<IOrientationListener>();

    public InformationHub(InputManager inputManager) {
        this.inputManager = inputManager;
    }

    public void registerOrientationListener(IOrientationListener listener) {
        orientationListeners.add(listener);
    }

    public void deregisterOrientationListener(IOrientationListener listener) {
        orientationListeners.remove(listener);
    }
}
