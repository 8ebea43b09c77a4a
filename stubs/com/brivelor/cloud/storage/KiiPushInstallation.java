// Stand-in for the cloud SDK's push installation: records the device's push id for the logged-in user.
package com.brivelor.cloud.storage;

import com.brivelor.cloud.storage.exception.app.AppException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KiiPushInstallation {
    private static final Map<String, String> installed = new ConcurrentHashMap<String, String>();

    KiiPushInstallation() {
    }

    public void install(String registrationId) throws IOException, AppException {
        KiiUser user = KiiUser.getCurrentUser();
        if (user == null) {
            throw new AppException("no user is logged in");
        }
        installed.put(user.getUsername(), registrationId);
    }

    public static String getInstalledId(String username) {
        return installed.get(username);
    }
}
