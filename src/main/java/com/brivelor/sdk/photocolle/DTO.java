package com.brivelor.sdk.photocolle;

/**
 * Marks the objects the photocolle service returns.
 */
public interface DTO {
}
