// Stand-in for the cloud SDK's KiiGroup: saved by the logged-in user, holds topics.
package com.brivelor.cloud.storage;

import com.brivelor.cloud.storage.exception.GroupOperationException;

public class KiiGroup {
    private final String name;
    private boolean saved;

    KiiGroup(String name) {
        this.name = name;
    }

    public void save() throws GroupOperationException {
        if (KiiUser.getCurrentUser() == null) {
            throw new GroupOperationException("no user is logged in to own group " + name);
        }
        saved = true;
    }

    boolean isSaved() {
        return saved;
    }

    public KiiTopic topic(String name) {
        return new KiiTopic(this, name);
    }
}
