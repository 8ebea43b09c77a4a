package com.brivelor.sdk.photocolle;

/**
 * The access token sent to the photocolle service is not valid.
 */
public class InvalidTokenException extends PhotocolleException {

    /**
     * Fixed so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
