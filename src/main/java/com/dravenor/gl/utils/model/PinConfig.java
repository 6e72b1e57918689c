/*
 * Holds three int ids for a pin: its placeholder, its size dimension and its vertical offset. They
 * are set once in the constructor, have no setters, and are read through getters.
 */
package com.dravenor.gl.utils.model;

public class PinConfig {

    private int placeholderResourceId;
    private int sizeDimenResourceId;
    private int yOffsetResourceId;

    public PinConfig(int placeholderResourceId, int sizeDimenResourceId, int yOffsetResourceId) {
        this.placeholderResourceId = placeholderResourceId;
        this.sizeDimenResourceId = sizeDimenResourceId;
        this.yOffsetResourceId = yOffsetResourceId;
    }

    public int getPlaceholderResourceId() {
        return placeholderResourceId;
    }

    public int getSizeDimenResourceId() {
        return sizeDimenResourceId;
    }

    public int getYOffsetResourceId() {
        return yOffsetResourceId;
    }

}
