package com.brivelor.sdk.photocolle;

/**
 * Why the photocolle service refused an item.
 */
public enum ErrorCode {
    /**
     * Add new constants at the end, so the existing ordinal values stay the same.
     */
    INVALID_PARAMETER,
    UNKNOWN_ERROR
}
