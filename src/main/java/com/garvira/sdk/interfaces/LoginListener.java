package com.garvira.sdk.interfaces;

/**
 * The game's sign-in callbacks.
 */
public interface LoginListener {
    void loginSuccess(int code);

    void logoutSuccess();
}
