/*
 * Builds the Retrofit RestAdapter that turns ApiService into a working client, and decodes raw
 * responses. All instances share one static OkHttpClient, and each constructor turns on retries
 * and redirects on that client and replaces the static main-thread Handler. Requests get a JSON
 * Accept header and a Gson converter with a fixed date format. CustomErrorHandler turns 401, 426,
 * timeout and other network failures into bus events.
 */
package ae.solsanex.dmat.capitalguide.api;

import ae.solsanex.dmat.capitalguide.events.BusProvider;
import ae.solsanex.dmat.capitalguide.events.NetworkStateChangedEvent;
import ae.solsanex.dmat.capitalguide.events.ServerNotResponseEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUnauthorizedEvent;
import ae.solsanex.dmat.capitalguide.events.retrofit.RetrofitUpgradeVersionEvent;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class RestClient {
    private static final String TAG = "RestClient";

    private ApiService apiService;
    /**
     * Static, so the Handler set by the most recently built RestClient is the one
     * CustomErrorHandler uses to post the 401 and 426 events on the main thread.
     */
    private static Handler mainLooperHandler;

    /**
     * Shared by every RestAdapter built here, so changes made in the constructor apply to all
     * clients at once.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();
    static {
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
    }

    public RestClient() {
        this(null, APIConstants.buildUrl());
    }

    /**
     *
     * @param endpoint - base url
     */
    public RestClient(String endpoint) {
        this(null, endpoint);
    }

    /**
     *
     * @param gsonBuilder - optional param can be null
     * @param endpoint - base url
     */
    public RestClient(GsonBuilder gsonBuilder, String endpoint) {
        mainLooperHandler = new Handler(Looper.getMainLooper());

        okHttpClient.setRetryOnConnectionFailure(true);
        okHttpClient.setFollowSslRedirects(true);
        okHttpClient.setFollowRedirects(true);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(endpoint)
                .setConverter(new GsonConverter(createGson(gsonBuilder)))
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(request -> {
                    // Added to each outgoing request so the server replies in JSON, which the Gson
                    // converter expects.
                    request.addHeader("Accept", "application/json");
                    request.addQueryParam("", "");
                })
                .setErrorHandler(new CustomErrorHandler())
                .build();

        apiService = restAdapter.create(ApiService.class);
    }

    /**
     *
     * @param gsonBuilder - optional param can be null
     * @return Gson - builded on base gsonBuilder
     */
    @NonNull
    public static Gson createGson(GsonBuilder gsonBuilder) {
        // A null builder gets a fresh default one, while a builder that is passed in is modified
        // in place by setDateFormat.
        if (gsonBuilder == null) {
            gsonBuilder = new GsonBuilder();
        }
        // The quoted 'T' and 'Z' are literal letters, so the trailing Z is matched as plain text
        // and not read as a zone offset.
        return gsonBuilder.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'").create();
    }

    public ApiService getApiService() {
        return apiService;
    }

    private static String bodyToString(final Request request){
        try {
            // Writes the body of a rebuilt copy into an Okio buffer and returns it as UTF-8; on
            // IOException the fixed text is returned instead.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Returns null for a null response or body; otherwise it parses with the same Gson date format
     * the converter uses.
     */
    public static Object getBodyAs(Response response, Type bodyType) {
        Object object = null;

        if (response == null) {
            return null;
        }

        TypedInput body = response.getBody();
        if (body == null) {
            return null;
        }

        byte[] bodyBytes = ((TypedByteArray)body).getBytes();
        String bodyString = null;
        String bodyMimeType = body.mimeType();
        // The charset comes from the MIME type and falls back to utf-8: "application/json;
        // charset=ISO-8859-1" yields ISO-8859-1, while "application/json" yields utf-8.
        String bodyCharset = MimeUtil.parseCharset(bodyMimeType, "utf-8");

        try {
            bodyString = new String(bodyBytes, bodyCharset);
            final Gson gson = RestClient.createGson(null);

            object = gson.fromJson(bodyString, bodyType);

        } catch (UnsupportedEncodingException e) {
            // An unknown charset name prints the stack trace and leaves the result null.
            e.printStackTrace();
        }

        return object;
    }

    class CustomErrorHandler implements ErrorHandler {
        private static final String TAG = "CustomErrorHandler";

        @Override
        public Throwable handleError(RetrofitError cause) {
            Throwable throwable = cause;

            Crashlytics.log(Log.INFO, TAG, "handleError:" + cause.getUrl() + " stack:" + Log.getStackTraceString(cause));

            Response r = cause.getResponse();
            // A 401 posts the unauthorized event on the main thread and still returns the original
            // error.
            if (r != null && r.getStatus() == 401) {
                mainLooperHandler.post(() -> BusProvider.getInstance().post(new RetrofitUnauthorizedEvent()));
            }

            // The 426 and network cases exclude each other; a network-kind error is further split
            // into a timeout and any other failure.
            if (r != null && r.getStatus() == 426) {
                mainLooperHandler.post(() -> BusProvider.getInstance().post(new RetrofitUpgradeVersionEvent()));
            }else if (cause.getKind() == RetrofitError.Kind.NETWORK) {
                if (cause.getCause() instanceof SocketTimeoutException) {
                    BusProvider.getMainLoopInstance().post(new ServerNotResponseEvent());
                } else {
                    BusProvider.getMainLoopInstance().post(new NetworkStateChangedEvent(false));
                }

                // Network failures reach callers as a new Throwable with this message and no cause
                // attached.
                throwable = new Throwable("Server not response");
            }

            return throwable;
        }
    }
}
