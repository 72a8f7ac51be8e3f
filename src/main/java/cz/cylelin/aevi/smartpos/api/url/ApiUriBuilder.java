/*
 * Appends query parameters to a copy of a base URI, and build() then checks that a "state"
 * parameter is present. Setters append rather than replace, so calling two state setters yields
 * two "state" entries, and getQueryParameter returns the first.
 */
package cz.cylelin.aevi.smartpos.api.url;

import android.net.Uri;

/**
 * Helper class for building a complex uri
 */
public class ApiUriBuilder {
    private final Uri.Builder builder;

    public ApiUriBuilder(Uri base) {
        this.builder = base.buildUpon();
    }

    /**
     * Same as setState("ERROR").
     */
    public void setErrorState() {
        builder.appendQueryParameter("state", "ERROR");
    }

    public void setResponseCode(int responseCode) {
        builder.appendQueryParameter("responseCode", String.valueOf(responseCode));
    }

    public void setState(String state) {
        builder.appendQueryParameter("state", state);
    }

    public Uri build() {
        Uri uri = builder.build();
        // If no state setter was called this throws IllegalStateException; all other parameters
        // are optional.
        if (uri.getQueryParameter("state") == null) {
            throw new IllegalStateException("Cannot build valid uri. Uri " + uri + " does not contain mandatory parameter state");
        }

        return uri;
    }

    public void setMethod(String method) {
        builder.appendQueryParameter("method", method);
    }

    public void setTransactionId(String transactionId) {
        builder.appendQueryParameter("transactionId", transactionId);
    }

    public void setVariableSymbol(String variableSymbol) {
        builder.appendQueryParameter("variableSymbol", variableSymbol);
    }
}
