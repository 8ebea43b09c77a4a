package com.brivelor.sdk.photocolle;

/**
 * This exception denotes the scenario where the user has canceled, or denied
 * authorisation for the App to act on the users behalf.
 */
public class AuthenticationCanceledException extends PhotocolleException {
    
    private static final long serialVersionUID = 1L;
    
    AuthenticationCanceledException() {
        // Passes a null cause explicitly; the cast picks the Throwable constructor over any other
        // single-argument overload.
        super((Throwable)null);
    }
    
    /**
     * Error value that marks a cancelled or denied authorisation.
     */
    final static String ACCESS_DENIED = "access_denied";
    
}
