// Stand-in for the cloud SDK's AppException: the cloud refused a request.
package com.brivelor.cloud.storage.exception.app;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
