package com.brivelor.sdk.photocolle;

/**
 * The user's authorisation, passed along with each request.
 */
public class AuthenticationContext {
}
