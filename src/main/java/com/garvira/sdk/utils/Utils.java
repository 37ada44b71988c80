/*
 * Static helpers for display scaling, package lookup and query-string parsing. Each method stands
 * alone, and none keeps state.
 */
package com.garvira.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 0.5dp at density 3.0 gives 1.5 + 0.5 = 2.0, which is 2 px.
        return (int) (dpValue * getScale(context) + 0.5f);
    }

    /**
     * The display's scale factor (its density).
     */
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean checkPackageNameIsInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details, because only whether the lookup throws matters
            // here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The URL's query parameters, decoded, e.g. the orderid, result and close of a pay page's
     * callback URL.
     */
    public static HashMap<String, String> getAlipayURLParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' is kept as a key with an empty value. A later duplicate key
            // overwrites the earlier one in the map.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, the raw, undecoded key and value are stored instead.
                params.put(key, value);
            }
        }
        return params;
    }
}
