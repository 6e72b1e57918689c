package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;

/**
 * Connection state of the Indoors service. Calls arrive on the main thread.
 */
public interface IndoorsServiceCallback {

    /**
     * The service is bound and this client is registered with it; location listeners can be
     * registered from here on.
     */
    void connected();

    void onError(IndoorsException indoorsException);
}
