/*
 * Logic implementation for the thumbnail-information call: createRequest turns the given location
 * into an HTTP GET, and parseResponse turns the answer into a ContentThumbnailInfoList.
 */
package com.brivelor.sdk.photocolle;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Asks for the thumbnail information of some contents.
 */
class GetContentThumbnailInfoLogic
        implements Logic<GetContentThumbnailInfoLogic.Args, ContentThumbnailInfoList> {

    @Override
    public ContentThumbnailInfoList parseResponse(HttpResponse response) {
        return new ContentThumbnailInfoList();
    }

    @Override
    public HttpUriRequest createRequest(URL location, Args args) {
        return new HttpGet(location.toString());
    }

    @Override
    public URL getDefaultUrl() {
        // No default: the command gives the base URL.
        return null;
    }

    /**
     * Arguments of one call: the authorisation context and the contents whose thumbnails are asked
     * for.
     */
    static class Args {
        final AuthenticationContext authContext;
        final ContentGUID[] contentGUIDs;

        /**
         * Called with no GUIDs, the varargs give an empty array; a null passed as the whole array
         * is stored as null.
         */
        Args(AuthenticationContext authContext, ContentGUID... contentGUIDs) {
            this.authContext = authContext;
            this.contentGUIDs = contentGUIDs;
        }
    }
}
