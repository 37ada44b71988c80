package com.garvira.sdk.common;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no generated R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // Returns 0 when the host app has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdByStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    /**
     * The colour resource's value as "#RRGGBB" text, for use in HTML font tags.
     */
    public static String getIdByColor(Context context, String name) {
        int color = context.getResources().getColor(getIdByName(context, "color", name));
        // The mask drops alpha and keeps six digits, e.g. 0xFFF25B4B gives "#F25B4B".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
