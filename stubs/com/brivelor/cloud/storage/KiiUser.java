// Stand-in for the cloud SDK's KiiUser: users, the logged-in one and push installations kept in memory.
package com.brivelor.cloud.storage;

import com.brivelor.cloud.async.executor.KiiTask;
import com.brivelor.cloud.async.executor.KiiTaskExecutor;
import com.brivelor.cloud.storage.callback.KiiUserCallBack;
import com.brivelor.cloud.storage.exception.app.AppException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KiiUser {
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static volatile KiiUser current;

    private final String name;

    private KiiUser(String name) {
        this.name = name;
    }

    public String getUsername() {
        return name;
    }

    static KiiUser getCurrentUser() {
        return current;
    }

    public static KiiUser logIn(String name, String password) throws IOException, AppException {
        Kii.checkInitialized();
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            throw new AppException("user name and password are required");
        }
        synchronized (passwords) {
            String known = passwords.get(name);
            // A name that was never registered logs in here with any password, whereas the cloud
            // service rejects unknown users.
            if (known != null && !known.equals(password)) {
                throw new AppException("wrong password for " + name);
            }
        }
        current = new KiiUser(name);
        return current;
    }

    public static Builder builderWithName(String name) {
        return new Builder(name);
    }

    public static class Builder {
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        public KiiUser build() {
            return new KiiUser(name);
        }
    }

    public void register(final KiiUserCallBack callback, final String password) {
        Kii.checkInitialized();
        KiiTaskExecutor.getInstance().execute(new KiiTask() {
            private Exception error;

            @Override
            public void run() {
                synchronized (passwords) {
                    if (password == null || password.isEmpty()) {
                        error = new AppException("password is required");
                    } else if (passwords.containsKey(name)) {
                        error = new AppException("user " + name + " already exists");
                    } else {
                        passwords.put(name, password);
                    }
                }
            }

            @Override
            public void executeCompletionCallback() {
                callback.onRegisterCompleted(getTaskId(), KiiUser.this, error);
            }
        });
    }

    /**
     * The flag is ignored here; the library uses it to choose between the development and
     * production push environment.
     */
    public static KiiPushInstallation pushInstallation(boolean development) {
        return new KiiPushInstallation();
    }
}
