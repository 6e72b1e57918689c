package com.norlavik.library.callbacks;

/**
 * Progress of the building download the client asked for.
 */
public enum LoadingBuildingStatus {
    DOWNLOADING,
    DOWNLOADED
}
