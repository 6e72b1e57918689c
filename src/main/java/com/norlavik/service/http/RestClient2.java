/*
 * Runs REST requests against the indoors service on an Executor supplied by the caller. The
 * constructor builds one Apache HttpClient over a thread-safe connection pool. Its interceptors
 * add a version header and gzip negotiation to each request and unpack gzip replies. Each Request2
 * subclass builds its own HttpRequestBase and parses the reply; execute adds the session's auth
 * headers, sends the request on the executor and routes the outcome to the request's callback.
 * ServerUri reads the static appContext, so the constructor or buildUri must set it before
 * ServerUri is first used.
 */
package com.norlavik.service.http;

import android.content.Context;
import android.net.Uri;

import com.norlavik.library.DebugSettings;
import com.norlavik.service.ClientSession;
import com.norlavik.service.SessionIdGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient2 {

    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private final DefaultHttpClient httpClient;
    private final ThreadSafeClientConnManager connManager;
    /**
     * Static, so each new RestClient2 overwrites it, and every request then carries the id of the
     * most recently built client.
     */
    private static long sessionId;
    private Executor executor;
    /**
     * Static and also set by buildUri. ServerUri's constructor reads it when the enum first loads,
     * so the value present at that moment fixes every constant's URI.
     */
    private static Context appContext;

    public RestClient2(Executor executor, Context context) {
	this.executor = executor;
	appContext = context;
	SessionIdGenerator sessionIdGenerator = SessionIdGenerator
		.getInstance(context);
	sessionId = sessionIdGenerator.generateId();

	BasicHttpParams params = new BasicHttpParams();
	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	HttpProtocolParams.setContentCharset(params, "utf-8");
	HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
	HttpConnectionParams.setSoTimeout(params, 60 * 1000);

	SchemeRegistry schemeRegistry = new SchemeRegistry();

	X509HostnameVerifier hostnameVerifier = DebugSettings.getServerUrl(context) != null
		? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER
		: SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	sslSocketFactory.setHostnameVerifier(hostnameVerifier);

	schemeRegistry.register(new Scheme("https", sslSocketFactory, 80));
	schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	// The pooled, thread-safe manager lets several executor threads share this one client at the
	// same time.
	connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
	httpClient = new DefaultHttpClient(connManager, params);
	
	httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
        public void process(final HttpRequest request, final HttpContext context) {
            request.addHeader("x-indoors-version", "android;4.4.0");
        }
    });

	// ask for gzip-compressed responses and unpack them
	httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
	    public void process(final HttpRequest request, final HttpContext context) {
	        if (!request.containsHeader("Accept-Encoding")) {
	            request.addHeader("Accept-Encoding", "gzip");
	        }
	    }
	});

	httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
	    public void process(final HttpResponse response, final HttpContext context) {
	        final HttpEntity entity = response.getEntity();
	        if (entity == null) {
	            return;
	        }
	        final Header encoding = entity.getContentEncoding();
	        if (encoding != null) {
	            // Content-Encoding may list several codings. The entity is wrapped once, as soon
	            // as a gzip element is found; the match ignores case.
	            for (HeaderElement element : encoding.getElements()) {
	                if (element.getName().equalsIgnoreCase("gzip")) {
	                    response.setEntity(new GzipEntity(response.getEntity()));
	                    return;
	                }
	            }
	        }
	    }
	});

    }

    /**
     * Decompresses the wrapped body while it is read. Each getContent call opens a new
     * GZIPInputStream over the wrapped entity's content.
     */
    static private class GzipEntity extends HttpEntityWrapper {

	public GzipEntity(final HttpEntity entity) {
	    super(entity);
	}

	@Override
	public InputStream getContent() throws IOException {
	    return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
	    // The decompressed length is not known in advance, and -1 is HttpEntity's value for an
	    // unknown length.
	    return -1;
	}
    }

    public String getBaseUrl() {
	// Replaces the whole path of the base URI instead of appending to it.
	String path = DebugSettings.getServerPath("/indoors/rest/", appContext);
	return ServerUri.BASE_URI.getUri().buildUpon().path(path).toString();
    }

    /**
     * Identifies the caller to the service by the session's user key and by the shared session id,
     * written as decimal text.
     */
    private void addAuthHeaders(HttpRequestBase request, ClientSession session) {
	request.addHeader("x-indoors-api-key", session.getUserKey());
	request.addHeader("x-indoors-uid", sessionId + "");

    }

    /**
     * Returns at once. The request is built, sent and parsed on an executor thread, and the
     * callback also runs there. Only status 200 reaches handleResponse; any other status, other
     * 2xx codes included, becomes an HttpResponseException passed to handleError.
     */
    public void execute(final ClientSession session, final Request2<?> request) {
	try {
	    executor.execute(new Runnable() {
		@Override
		public void run() {
		    // An unknown host, a timeout or any other IOException from building, sending or
		    // reading goes to handleError with the original exception.
		    try {
			HttpRequestBase httpRequest = request.createRequest();
			addAuthHeaders(httpRequest, session);
			HttpResponse response = null;
			try {
			    response = httpClient.execute(httpRequest);
			    if (response.getStatusLine().getStatusCode() == 200) {
				request.handleResponse(response);
			    } else {
				HttpResponseException ex = new HttpResponseException(
					response.getStatusLine().getStatusCode(),
					response.getStatusLine().getReasonPhrase());
				request.handleError(ex);
			    }

			} finally {
			    // Consuming the rest of the body releases the connection back to the pool; without
			    // this step the pooled connection stays held.
			    if (response != null && response.getEntity() != null) {
				try {
				    response.getEntity().consumeContent();
				} catch (IOException e) {
				    logger.error("consume content", e);
				}
			    }
			}
		    } catch (UnknownHostException e) {
			request.handleError(e);
		    } catch (SocketTimeoutException e) {
			request.handleError(e);
		    } catch (IOException e) {
			request.handleError(e);
		    }

		}
	    });
	} catch (RejectedExecutionException e) {
	    // Runs on the calling thread, so onError fires synchronously inside execute when the
	    // executor refuses the task.
	    logger.error("check http requests, executor overloaded!", e);
	    request.handleError(e);
	}

    }

    /**
     * Stores the context before ServerUri is touched. The relative path is joined directly onto
     * whatever getServerPath returns, with no separator added, so "accounts" follows that returned
     * path as is.
     */
    public static Uri buildUri(String path, Context context) {
	appContext = context;
	return ServerUri.BASE_URI
		.getUri()
		.buildUpon()
		.path(DebugSettings.getServerPath("/indoors/rest/", context) + path)
		.build();
    }

    /**
     * Each constant keeps its built-in URI unless DebugSettings returns a server URL; in that case
     * all three share that URL. The choice is made once, when the enum loads.
     */
    public enum ServerUri {
	BASE_URI(Uri.parse("https://api.service.example:443/")), BASE_URI_FALLBACK_80(
		Uri.parse("http://api.service.example:80/")), BASE_URI_FALLBACK_SECURE_80(Uri.parse("https://secureapi.service.example:80/"));

	private final Uri uri;

	private ServerUri(Uri defaultUri) {
	    String s;
	    if ((s = DebugSettings.getServerUrl(appContext)) != null) {
		uri = Uri.parse(s);
	    } else {
		uri = defaultUri;
	    }
	}

	public Uri getUri() {
	    return uri;
	}
    }

    /**
     * Base for one REST call. Subclasses supply createRequest and parseResponse, and the optional
     * callback receives either the parsed result or the failure.
     */
    public abstract static class Request2<T> {
	private T result;
	private final Callback2<T> callback;

	public interface Callback2<T> {
	    void onSuccess(T result);

	    void onError(Exception e);
	}

	public Request2(Callback2<T> callback) {
	    this.callback = callback;
	}

	abstract T parseResponse(HttpResponse response);
	abstract HttpRequestBase createRequest();

	/**
	 * Exceptions from parseResponse, or from the callback's onSuccess, are caught and sent to
	 * handleError, so a failing onSuccess leads to onError for the same request.
	 */
	private void handleResponse(HttpResponse response) {
	    try {
		result = parseResponse(response);
		if (callback != null) {
		    callback.onSuccess(result);
		}
	    } catch (Exception e) {
		handleError(e);
	    }
	}

	public void handleError(Exception e) {
	    // Logs only the exception's class name and message. With a null callback the failure is
	    // only logged.
	    logger.warn(e.getClass().getName() + ": " + e.getMessage());
	    if (callback != null) {
		callback.onError(e);
	    }
	}
    }

}
