package com.dravenor.gl.view.interfaces;

import com.dravenor.gl.view.drawmodel.Metadata;

/**
 * Listener to know user when touched in each of object display on map
 */
public interface OnItemClickListener {
    /**
     * For end point pins the metadata tag holds the EndPointObject.
     */
    void onClickItem(Metadata metadata);
}
