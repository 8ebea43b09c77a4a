package com.brivelor.sdk.photocolle;

/**
 * The body of an answer from the photocolle service could not be read.
 */
public class ResponseBodyParseException extends PhotocolleException {

    /**
     * Kept fixed so serialized forms match while the fields do not change.
     */
    private static final long serialVersionUID = 1L;
}
