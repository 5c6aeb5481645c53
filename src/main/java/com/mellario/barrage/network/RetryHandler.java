package com.mellario.barrage.network;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * Retries a request that failed with an I/O error up to retryCount times, but never one whose body
 * was already sent.
 */
public class RetryHandler extends DefaultHttpRequestRetryHandler {

    public RetryHandler(int retryCount) {
        super(retryCount, false);
    }
}
