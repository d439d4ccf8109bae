// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.exception;

/*
 * The server answered with an error status, or could not be reached (status code 0).
 */
public class ConnectionException extends Exception {

    private final int statusCode;

    public ConnectionException(int statusCode) {
        super("Connection error, status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
