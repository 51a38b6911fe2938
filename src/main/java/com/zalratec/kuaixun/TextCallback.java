package com.zalratec.kuaixun;

/**
 * Receives the loaded text, which may be null, together with the address it was requested for.
 */
interface TextCallback {
    void textLoaded(String readResult, String textUrl);
}
