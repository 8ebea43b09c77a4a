package com.brivelor.sdk.photocolle;

/**
 * Base class of the exceptions thrown by the photocolle client.
 */
public class PhotocolleException extends Exception {

    /**
     * Fixed so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /* package */ PhotocolleException() {
    }

    /* package */ PhotocolleException(Throwable cause) {
        // The underlying exception stays reachable through getCause().
        super(cause);
    }
}
