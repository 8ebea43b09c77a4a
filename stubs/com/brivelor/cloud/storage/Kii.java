// Stand-in for the cloud SDK's Kii entry point: keeps the app id and makes groups.
package com.brivelor.cloud.storage;

import android.content.Context;

public class Kii {
    public enum Site { US }

    private static String appId;

    public static void initialize(Context context, String appId, String appKey, Site site, boolean enableAnalytics) {
        Kii.appId = appId;
    }

    static void checkInitialized() {
        if (appId == null) {
            throw new IllegalStateException("Kii.initialize has not been called");
        }
    }

    public static KiiGroup group(String name) {
        return new KiiGroup(name);
    }
}
