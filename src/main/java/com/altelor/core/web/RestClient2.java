/*
 * Builds and sends one HTTP request at a time from state kept on the instance: callers set a URL,
 * add params and headers, optionally set a body, then call Execute or ExecuteForString. Execute
 * resolves the URL against the host, encodes the params and decides where they go. It writes any
 * body with a Content-Type chosen from its content, then reads the status and reply text.
 * ExecuteForString wraps Execute and turns I/O failures and non-success statuses into exceptions.
 * Params, headers and body stay until ClearParams, so a second request on the same client resends
 * them unless cleared.
 */
package com.altelor.core.web;

import com.altelor.core.Log;
import com.altelor.core.interfaces.IRestClient;
import com.altelor.core.objects.Response;
import com.altelor.sdk.androidSDK.data.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IRestClient over HttpURLConnection. Params go into the query string of a GET, and form-encoded
 * into the body of a POST or PUT (into the query string when a body was set). Null params and
 * headers are left out.
 */
public class RestClient2 implements IRestClient {
    private static final String TAG = "RestClient2";
    private static final String CHARSET = "UTF-8";
    /**
     * Used as both the connect and the read timeout by the overloads that take no timeout.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * Prefix for relative URLs in absoluteURL; when null, mURL is used as it stands.
     */
    private final String mHostURL;
    /**
     * Only decides whether the method and final URL are logged.
     */
    private final boolean mIsTestRunning;
    /**
     * Starts as the host URL; setURL may replace it with an absolute URL or a path that
     * absoluteURL appends to the host.
     */
    private String mURL;
    /**
     * Null means no explicit body, which is also what sends params in the body of a non-GET
     * request.
     */
    private String mBody;
    /**
     * A list of pairs rather than a map, so repeated names are kept in order: AddParam("id","1")
     * then AddParam("id","2") encodes as id=1&id=2.
     */
    private final List<String[]> mParams = new ArrayList<>();
    /**
     * A later header with the same name replaces the earlier value; insertion order is kept when
     * sending.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public RestClient2(String hostURL, boolean isTestRunning) {
        mHostURL = hostURL;
        mIsTestRunning = isTestRunning;
        mURL = hostURL;
    }

    @Override
    public void AddParam(String name, String value) {
        if (value != null) mParams.add(new String[]{name, value});
    }

    @Override
    public void AddParam(String name, Object value) {
        // String.valueOf gives the text form, so 5 is sent as "5" and true as "true".
        if (value != null) AddParam(name, String.valueOf(value));
    }

    @Override
    public void AddHeader(String name, String value) {
        // A null value also leaves any earlier value for that name in place.
        if (value != null) mHeaders.put(name, value);
    }

    @Override
    public void setURL(String url) {
        mURL = url;
    }

    @Override
    public String getUrl() {
        return mURL;
    }

    /**
     * Starts a new request on this client: params, headers and body are cleared.
     */
    @Override
    public void ClearParams() {
        mParams.clear();
        mHeaders.clear();
        // With the body cleared, the next non-GET request goes back to sending its params
        // form-encoded in the body.
        mBody = null;
    }

    @Override
    public void setBody(String body) {
        // A non-null body moves the params into the query string, even for POST or PUT.
        mBody = body;
    }

    @Override
    public Response Execute(RequestMethod method) throws InvalidHTTPStatusException {
        return Execute(method, DEFAULT_TIMEOUT_MS);
    }

    @Override
    public String ExecuteForString(RequestMethod method) throws InvalidHTTPStatusException {
        return ExecuteForString(method, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Any HTTP status comes back as a Response; an I/O failure comes back as a Response holding
     * the exception.
     */
    @Override
    public Response Execute(RequestMethod method, int timeoutMilliseconds) throws InvalidHTTPStatusException {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams();
            // Any method other than GET counts here. Example: POST with a=1 and no body sends body
            // "a=1" with the URL unchanged; the same POST after setBody gets "?a=1" on the URL
            // instead.
            boolean paramsInBody = method != RequestMethod.GET && mBody == null;
            String url = absoluteURL();
            if (!paramsInBody && !query.isEmpty()) {
                // Uses & when the URL already has a query: "/x?k=v" plus "a=1" becomes
                // "/x?k=v&a=1".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            if (mIsTestRunning) Log.d(TAG, method + " " + url);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(timeoutMilliseconds);
            connection.setReadTimeout(timeoutMilliseconds);
            // Caller headers go first, so for a non-GET request the Content-Type set below
            // overrides any given here.
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            byte[] body = null;
            if (method != RequestMethod.GET) {
                if (mBody != null) {
                    body = mBody.getBytes(CHARSET);
                    String trimmed = mBody.trim();
                    // Only the first non-blank character is checked: "{...}" or "[...]" is sent as
                    // application/json, anything else as text/plain.
                    boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
                    connection.setRequestProperty("Content-Type",
                            (json ? "application/json" : "text/plain") + "; charset=" + CHARSET);
                } else {
                    // With no params this still sends an empty form body.
                    body = query.getBytes(CHARSET);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + CHARSET);
                }
            }
            if (body != null) {
                // HttpURLConnection needs doOutput set before getOutputStream; for GET, body stays
                // null and nothing is written.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // Sends the request if it has not gone yet and waits for the status line, bounded by
            // the timeouts.
            int status = connection.getResponseCode();
            // For a status of 400 or above, getInputStream throws, so the error stream is read
            // instead; it can be null, which gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(status, in == null ? "" : readAll(in));
        } catch (IOException e) {
            // Timeouts, refused connections and malformed URLs are all IOExceptions and end up
            // here.
            return new Response(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The body of a 2xx answer; any other status or an I/O failure throws.
     */
    @Override
    public String ExecuteForString(RequestMethod method, int timeoutMilliseconds) throws InvalidHTTPStatusException {
        Response response = Execute(method, timeoutMilliseconds);
        // Checked first, since a failed Response carries no real status.
        if (response.exception != null) {
            throw new InvalidHTTPStatusException(method + " " + mURL + " failed: " + response.exception);
        }
        if (!response.wasSuccessful()) {
            throw new InvalidHTTPStatusException(method + " " + mURL + " returned HTTP " + response.statusCode);
        }
        return response.body;
    }

    private String absoluteURL() {
        if (mURL.startsWith("http://") || mURL.startsWith("https://") || mHostURL == null) return mURL;
        // Plain concatenation inserts no slash, so either the host must end with "/" or the path
        // must start with one.
        return mHostURL + mURL;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (String[] param : mParams) {
            if (query.length() > 0) query.append('&');
            // Form encoding: a space becomes "+" and reserved characters are percent-escaped, so
            // ("q","a b&c") gives q=a+b%26c.
            query.append(URLEncoder.encode(param[0], CHARSET)).append('=').append(URLEncoder.encode(param[1], CHARSET));
        }
        return query.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole reply is decoded as UTF-8 regardless of any charset the server declares.
            return out.toString(CHARSET);
        } finally {
            // Closes the stream even when a read fails.
            in.close();
        }
    }
}
