package com.lannorio.sdk;

/**
 * Answer of an asynchronous SDK or game call: success carries the result, error a reason.
 */
public interface OasisCallback {
    void success(Object result);

    /**
     * The reason arrives as text, not as an exception.
     */
    void error(String result);
}
