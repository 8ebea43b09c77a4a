// Stand-in for the cloud SDK's KiiTopic: a group's topic, saved once its group is.
package com.brivelor.cloud.storage;

import com.brivelor.cloud.storage.exception.app.AppException;

import java.io.IOException;

public class KiiTopic {
    private final KiiGroup group;
    private final String name;

    KiiTopic(KiiGroup group, String name) {
        this.group = group;
        this.name = name;
    }

    public void save() throws IOException, AppException {
        if (!group.isSaved()) {
            throw new AppException("the group of topic " + name + " is not saved");
        }
    }
}
