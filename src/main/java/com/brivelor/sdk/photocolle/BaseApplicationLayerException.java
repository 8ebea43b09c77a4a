package com.brivelor.sdk.photocolle;

/**
 * Base class of the errors the photocolle service reports in its answers.
 */
public class BaseApplicationLayerException extends PhotocolleException {

    /**
     * Kept fixed so serialized forms match across builds with unchanged fields.
     */
    private static final long serialVersionUID = 1L;
}
