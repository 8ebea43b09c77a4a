package com.brivelor.sdk.photocolle;

/**
 * The photocolle service answered with an HTTP error status.
 */
public class HttpException extends PhotocolleException {

    /**
     * Kept fixed so serialized forms match while the fields do not change.
     */
    private static final long serialVersionUID = 1L;
}
