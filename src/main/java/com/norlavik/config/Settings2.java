package com.norlavik.config;

/**
 * Process-wide settings of the Indoors library.
 */
public enum Settings2 {
    INSTANCE;

    /**
     * When set, the session id seed is derived from the device id (IdServiceAndroid) instead of
     * a random number.
     */
    public volatile boolean useServiceId = false;
}
