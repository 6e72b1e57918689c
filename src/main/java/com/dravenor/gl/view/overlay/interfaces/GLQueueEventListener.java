/*
 * Single-method callback that accepts a Runnable to queue as an event.
 */
package com.dravenor.gl.view.overlay.interfaces;

public interface GLQueueEventListener {
    void queueEvent(Runnable runnable);
}
