package com.zalratec.kuaixun;

/**
 * Receives loaded text together with the image address belonging to it.
 */
interface TextCallback {
    void textLoaded(String readResult, String imgUrl);
}
