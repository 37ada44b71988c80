package com.garvira.sdk.interfaces;

/**
 * The game's payment callbacks.
 */
public interface PayListener {
    void paySuccess(int code, String message, String cpOrderID);

    void payGoBack();
}
