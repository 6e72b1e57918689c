/*
 * Fetches tile bitmaps through RestClient2 for one session and reports them to one callback,
 * keeping a synchronized set of keys that are in flight. requestTile adds the key and starts a
 * TileRequest only when the key was absent. Success and error are posted to the main looper, where
 * removing the key from the set decides whether the callback hears about it. cancelTile only
 * removes the key, so a response that arrives later finds it gone and is dropped.
 */
package com.norlavik.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.norlavik.library.model.TileKey;
import com.norlavik.service.ClientSession;
import com.norlavik.service.http.RestClient2;
import com.norlavik.service.http.TileRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads map tiles from the backend. A tile already requested is not requested again until
 * it arrived or was cancelled; a cancelled tile's result is dropped. Results are delivered on the
 * main thread.
 */
public class TileRequester {

    public interface TileRequestCallback {
        void onError(IndoorsException e);

        void tileFinished(TileKey tileKey, Bitmap tile);
    }

    private final Context context;

    private final RestClient2 restClient;

    private final ClientSession session;

    private final TileRequestCallback callback;

    /**
     * Synchronized because responses remove keys on the main thread while requestTile and
     * cancelTile run on their callers' threads; keys match by TileKey.equals.
     */
    private final Set<TileKey> pending = Collections.synchronizedSet(new HashSet<TileKey>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TileRequester(Context context, RestClient2 restClient, ClientSession session, TileRequestCallback callback) {
        this.context = context;
        this.restClient = restClient;
        this.session = session;
        this.callback = callback;
    }

    public void requestTile(final TileKey tileKey) {
        // add returns false for a key already pending, so a repeated request sends nothing.
        if (!pending.add(tileKey)) {
            return;
        }
        restClient.execute(session, new TileRequest(tileKey, new RestClient2.Request2.Callback2<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap tile) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // remove is true only for whichever of response and cancel comes first, so
                        // a cancelled tile is never delivered.
                        if (pending.remove(tileKey)) {
                            callback.tileFinished(tileKey, tile);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.remove(tileKey)) {
                            // The request's exception is kept as the cause of the IndoorsException
                            // the callback receives.
                            callback.onError(new IndoorsException("Could not load tile", e));
                        }
                    }
                });
            }
        }, context));
    }

    public void cancelTile(TileKey tileKey) {
        pending.remove(tileKey);
    }
}
