/*
 * Binds the thumbnail-info logic to a base URL as a command yielding a ContentThumbnailInfoList.
 * Args wraps the logic's arguments: an authentication context and content GUIDs.
 */
package com.brivelor.sdk.photocolle;

import java.net.URL;

class GetContentThumbnailInfoCommand 
        extends Command<GetContentThumbnailInfoLogic.Args, GetContentThumbnailInfoLogic, ContentThumbnailInfoList> {
    
    public GetContentThumbnailInfoCommand(URL baseUrl) {
        super(new GetContentThumbnailInfoLogic(), baseUrl);
    }
    
    public static class Args extends GetContentThumbnailInfoLogic.Args {
        public Args(AuthenticationContext authContext, ContentGUID...contentGUIDs) {
            super(authContext, contentGUIDs);
        }
    }
}
