/*
 * Sends a message to the Android log at error level under the given tag.
 */
package com.garvira.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
