package com.talravia.http.callback;

import com.talravia.http.error.HttpError;

/**
 * Result of one request, delivered on the main thread: the response body, or the failure.
 */
public abstract class HttpCallback<T> {

    /**
     * Each request is answered by one of onSuccess and onFailure.
     */
    public abstract void onSuccess(T result);

    public abstract void onFailure(HttpError error);
}
