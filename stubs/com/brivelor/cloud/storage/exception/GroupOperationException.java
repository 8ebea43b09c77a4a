// Stand-in for the cloud SDK's GroupOperationException: a group could not be changed.
package com.brivelor.cloud.storage.exception;

public class GroupOperationException extends Exception {
    public GroupOperationException(String message) {
        super(message);
    }
}
