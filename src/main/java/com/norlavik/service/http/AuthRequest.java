/*
 * Checks a username and password against the service's accounts endpoint. createRequest builds a
 * GET with an HTTP Basic Authorization header, and parseResponse turns the reply into the Boolean
 * that RestClient2 passes to the callback.
 */
package com.norlavik.service.http;

import android.content.Context;
import android.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthRequest extends RestClient2.Request2<Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    private String username;
    private String password;
    private Context context;

    @Override
    Boolean parseResponse(HttpResponse response) {
	return isAuthenticated(response);
    }

    public AuthRequest(String username, String password,
	    RestClient2.Request2.Callback2<Boolean> callback, Context context) {
	super(callback);
	this.context = context;
	this.username = username;
	this.password = password;
    }

    Boolean isAuthenticated(HttpResponse response) {
	// Integer division by 100 accepts any 2xx status. Any other status is logged and reported as
	// false, not as an error.
	if (response.getStatusLine().getStatusCode() / 100 == 2) {
	    return true;
	}
	logger.debug("authentification failed with status: "
		+ response.getStatusLine());
	return false;
    }

    @Override
    HttpRequestBase createRequest() {
	HttpGet request = new HttpGet(RestClient2.buildUri("accounts", context)
		.toString());

	// Basic auth sends "user:password" in Base64. NO_WRAP keeps the value on one line, because a
	// line break would end the header.
	String basicAuth = username + ":" + password;
	request.addHeader(
		"Authorization",
		"Basic "
			+ Base64.encodeToString(basicAuth.getBytes(),
				Base64.NO_WRAP));
	return request;
    }

}
