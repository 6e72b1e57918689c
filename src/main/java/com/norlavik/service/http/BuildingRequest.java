/*
 * Fetches one building's descriptor over HTTP for RestClient2. createRequest builds the GET for
 * the building id. parseResponse turns the body into a BuildingCache that holds both the parsed
 * Building and the raw JSON descriptor. Read and parse failures are rethrown as
 * IllegalStateException carrying the building id.
 */
package com.norlavik.service.http;

import android.content.Context;

import com.norlavik.service.BuildingCache;
import com.norlavik.service.BuildingDao;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET buildings/&lt;id&gt;: the building descriptor (see BuildingDao). A body that cannot be read
 * or parsed ends in the callback's onError.
 */
public class BuildingRequest extends RestClient2.Request2<BuildingCache> {

    /**
     * The building to fetch, used in the request path and in both error messages.
     */
    private final long buildingId;

    /**
     * Used only to resolve the server base URI in createRequest.
     */
    private final Context context;

    public BuildingRequest(long buildingId, RestClient2.Request2.Callback2<BuildingCache> callback,
                           Context context) {
        super(callback);
        this.buildingId = buildingId;
        this.context = context;
    }

    /**
     * Decodes the whole body as UTF-8 text and parses it as one JSON object, keeping that object
     * next to the Building read from it so the cache holds the raw descriptor too.
     */
    @Override
    BuildingCache parseResponse(HttpResponse response) {
        try {
            JSONObject descriptor = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
            return new BuildingCache(BuildingDao.readBuilding(descriptor), descriptor);
        } catch (IOException e) {
            // Both checked failures become unchecked so parseResponse keeps its exception-free
            // signature, and the id in the message tells which building failed.
            throw new IllegalStateException("could not read building " + buildingId, e);
        } catch (JSONException e) {
            throw new IllegalStateException("could not parse building " + buildingId, e);
        }
    }

    @Override
    HttpRequestBase createRequest() {
        return new HttpGet(RestClient2.buildUri("buildings/" + buildingId, context).toString());
    }
}
