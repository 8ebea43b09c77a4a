package com.brivelor.sdk.photocolle;

/**
 * An error reported by the photocolle service in its answer.
 */
public class ApplicationLayerException extends BaseApplicationLayerException {

    /**
     * Fixed so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
