/*
 * Result handler for an async call: success gets the result, failure the exception.
 */
package com.ms.sdk.request.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(Exception e);
}
