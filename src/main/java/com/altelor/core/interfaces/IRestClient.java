/*
 * Builds and sends an HTTP request. Set the URL and add parameters, headers or a body, then call
 * Execute or ExecuteForString with a RequestMethod and an optional timeout in milliseconds.
 */
package com.altelor.core.interfaces;

import com.altelor.sdk.androidSDK.data.RequestMethod;
import com.altelor.core.objects.Response;

public interface IRestClient {
    /**
     * Checked exception declared by every Execute and ExecuteForString variant; it carries only a
     * message string.
     */
    public class InvalidHTTPStatusException extends Exception {
        public InvalidHTTPStatusException(String msg) {
            super(msg);
        }
    }

    void AddParam(String name, String value);
    void AddParam(String name, Object value);
    void AddHeader(String name, String value);

    Response Execute(RequestMethod method) throws InvalidHTTPStatusException;
    String ExecuteForString(RequestMethod method) throws InvalidHTTPStatusException;
    Response Execute(RequestMethod method, int timeoutMilliseconds) throws InvalidHTTPStatusException;
    String ExecuteForString(RequestMethod method, int timeoutMilliseconds) throws InvalidHTTPStatusException;

    void setURL(String url);

    String getUrl();

    /**
     * Clears only the added parameters; the declarations give no call for resetting headers, URL
     * or body.
     */
    void ClearParams();

    void setBody(String body);
}
