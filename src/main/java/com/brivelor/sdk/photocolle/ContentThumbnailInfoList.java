package com.brivelor.sdk.photocolle;

/**
 * The thumbnail information returned for the requested contents.
 */
public class ContentThumbnailInfoList {
}
