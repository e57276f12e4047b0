package com.altelor.core.objects;

/**
 * The answer for one postal code sent to the server.
 */
public class PostalCodeResponse {
    private final String postalCode;
    private final Response response;

    public PostalCodeResponse(String postalCode, Response response) {
        this.postalCode = postalCode;
        this.response = response;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean wasSuccessful() {
        return response != null && response.wasSuccessful();
    }
}
