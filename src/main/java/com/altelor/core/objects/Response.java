package com.altelor.core.objects;

import java.io.IOException;

/**
 * Result of one HTTP request: status code and body, or the IOException that stopped it.
 */
public class Response {
    public int statusCode;
    public String body;
    public IOException exception;

    public Response(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public Response(IOException exception) {
        this.exception = exception;
    }

    public boolean wasSuccessful() {
        return exception == null && statusCode >= 200 && statusCode < 300;
    }

    public boolean failed() {
        return !wasSuccessful();
    }
}
