package com.garvira.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.garvira.sdk.view.TipToast;

public class ToastUtil {

    /**
     * Through the SDK's own toast, which replaces empty or java-naming text with "SERVER ERROR".
     */
    public static void showShortToast(Context context, String msg) {
        TipToast.getToast(context).show(msg);
    }

    /**
     * Goes straight to the platform toast, not through TipToast, so the text is shown exactly as
     * given.
     */
    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
