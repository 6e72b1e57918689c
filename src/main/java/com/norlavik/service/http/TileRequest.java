/*
 * Downloads one map tile as a Bitmap for RestClient2. createRequest builds the path from the
 * TileKey's building id, floor id, tile size, row and column, and parseResponse decodes the body
 * bytes into an image. A body that cannot be read, or bytes that cannot be decoded, throw
 * IllegalStateException instead of returning a value.
 */
package com.norlavik.service.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlavik.library.model.TileKey;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * GET buildings/&lt;building&gt;/floors/&lt;floor&gt;/tiles/&lt;tileSize&gt;/&lt;row&gt;/&lt;col&gt;:
 * one 256 px map tile as an image.
 */
public class TileRequest extends RestClient2.Request2<Bitmap> {

    /**
     * Supplies every variable segment of the request path.
     */
    private final TileKey tileKey;

    private final Context context;

    public TileRequest(TileKey tileKey, RestClient2.Request2.Callback2<Bitmap> callback, Context context) {
        super(callback);
        this.tileKey = tileKey;
        this.context = context;
    }

    @Override
    Bitmap parseResponse(HttpResponse response) {
        byte[] data;
        try {
            // The whole body is read into memory because decodeByteArray needs the complete byte
            // array.
            data = EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            throw new IllegalStateException("could not read tile", e);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null rather than throwing when the bytes are no supported image,
        // so this check is what turns such a body into a failure.
        if (bitmap == null) {
            throw new IllegalStateException("tile is no image");
        }
        return bitmap;
    }

    @Override
    HttpRequestBase createRequest() {
        // For building 7, floor 3, tile size 2, row 0 and column 5 the path is
        // buildings/7/floors/3/tiles/2/0/5, resolved against the server URI.
        return new HttpGet(RestClient2.buildUri("buildings/" + tileKey.getBuilding().getId()
                + "/floors/" + tileKey.getFloor().getId() + "/tiles/" + tileKey.getTileSize()
                + "/" + tileKey.getRow() + "/" + tileKey.getCol(), context).toString());
    }
}
