package com.garvira.sdk.interfaces;

/**
 * The game's exit prompt callbacks.
 */
public interface ExitGameListener {
    void onSuccess();

    void onCancel();
}
