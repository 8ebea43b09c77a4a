package com.brivelor.sdk.photocolle;

import java.net.URL;

/**
 * Runs a {@link Logic} against the photocolle service at a base URL.
 */
class Command<ARGS, LOGIC extends Logic<ARGS, RESULT>, RESULT> {

    private final LOGIC logic;
    /**
     * Both are final and set once in the constructor.
     */
    private final URL baseUrl;

    Command(LOGIC logic, URL baseUrl) {
        this.logic = logic;
        this.baseUrl = baseUrl;
    }
}
