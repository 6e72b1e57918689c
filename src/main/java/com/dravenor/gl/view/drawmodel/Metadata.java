/*
 * Carries an id, a type and a center point, plus an optional tag object and a Runnable that
 * callers can attach and read back later.
 */
package com.dravenor.gl.view.drawmodel;

public class Metadata {
    /**
     * This nested enum is the type that Metadata's field and getters use.
     */
    public enum MetadataType {
        NONE, PRODUCT, FACILITY, MY_LOCATION, CLUSTER, ENDPOINT, PLACEMENT, PORTAL, SPACE
    }

    MetadataType type;
    int id;
    /**
     * Stored as given: getCenter returns this same array, so changes to it are seen by every
     * holder.
     */
    float[] center;

    Object tag;
    Runnable toDoAfter;

    public Metadata(int id, MetadataType type, float[] center) {
        this.type = type;
        this.id = id;
        this.center = center;
    }

    public float[] getCenter() {
        return center;
    }

    public int getId() {
        return id;
    }

    public MetadataType getType() {
        return type;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Runnable getToDoAfter() {
        return toDoAfter;
    }

    public void setToDoAfter(Runnable toDoAfter) {
        this.toDoAfter = toDoAfter;
    }
}
