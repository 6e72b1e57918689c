/*
 * Asks the service whether the license is still valid. createRequest builds a GET to auth/license
 * with the library version as a query parameter. parseResponse compares the returned expiry with
 * the server's clock, read from the response's Date header, so the device clock plays no part in
 * the check.
 */
package com.norlavik.service.http;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseCheckRequest extends RestClient2.Request2<Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private Context context;

    @Override
    Boolean parseResponse(HttpResponse response) {
	return checkLicense(response);
    }

    public LicenseCheckRequest(RestClient2.Request2.Callback2<Boolean> callback,
	    Context context) {
	super(callback);
	this.context = context;
    }

    Boolean checkLicense(org.apache.http.HttpResponse response) {
	Date serverTime = null;
	// Starts at 1, so a failure before "expires" is read makes the final check return true. If
	// expires was read but the date parse failed, the result is expires > 0.
	long licenseDue = 1;
	try {
	    String responseString = EntityUtils.toString(response.getEntity(),
		    "utf-8");

	    JSONObject json = new JSONObject(responseString);

	    licenseDue = json.getLong("expires");
	    serverTime = DateUtils.parseDate(response.getFirstHeader("Date")
		    .getValue());
	    // Both sides are epoch milliseconds, since Date.getTime returns milliseconds. For example,
	    // expires 1000 against a server time of 2000 gives false.
	    return licenseDue > serverTime.getTime();
	} catch (DateParseException e) {
	    logger.debug("Couldn't parse serverTime: ", e);
	} catch (ParseException e) {
	    logger.debug("Couldn't parse response:", e);
	} catch (IOException e) {
	    logger.debug("Couldn't parse response:", e);
	} catch (JSONException e) {
	    logger.debug("Couldn't create JSONObject:", e);
	}
	return licenseDue > 0;
    }

    @Override
    HttpRequestBase createRequest() {
	Uri.Builder builder = RestClient2.buildUri("auth/license", context)
		.buildUpon();
	builder.appendQueryParameter("library_version",
		"4.4.0");
	return new HttpGet(builder.build().toString());
    }
}
