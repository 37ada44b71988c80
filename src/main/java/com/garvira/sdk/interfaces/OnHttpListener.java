package com.garvira.sdk.interfaces;

/**
 * Result of a platform server call, delivered on the main thread.
 */
public interface OnHttpListener {
    void onSuccess(String method, int code, String message, String data);

    void onError(String method, int code, String message);
}
