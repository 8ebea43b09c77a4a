package com.brivelor.sdk.photocolle;

/**
 * Identifies one content item in the photocolle service.
 */
public class ContentGUID {
}
