// Stand-in for Play services' GoogleCloudMessaging: the registration id is made from the sender ids.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String id : senderIds) {
            if (id == null || id.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        // No server is contacted; the library gets registration ids from the GCM service.
        return "gcm-" + Integer.toHexString(String.join(",", senderIds).hashCode());
    }
}
