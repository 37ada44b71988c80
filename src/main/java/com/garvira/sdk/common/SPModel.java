/*
 * Keeps the floating ball's settings in the game_sdk_float SharedPreferences file: its last
 * position, whether it is shown, an auto-hide flag and two more flags. Each setter writes with
 * apply, so the value is readable at once from memory and saved to disk later.
 * getFloatViewPosition returns null until a position is saved; the boolean getters fall back to
 * their defaults.
 */
package com.garvira.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating ball's settings, kept in SharedPreferences.
 */
public class SPModel {

    private static final String SP_NAME = "game_sdk_float";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved {x, y} of the ball, or null while none is saved.
     */
    public static int[] getFloatViewPosition(Context context) {
        SharedPreferences sp = sp(context);
        // Only float_x is checked; setFloatViewPosition writes both coordinates in one edit, so
        // float_y exists whenever float_x does.
        if (!sp.contains("float_x")) {
            return null;
        }
        return new int[]{sp.getInt("float_x", 0), sp.getInt("float_y", 0)};
    }

    public static void setFloatViewPosition(Context context, int x, int y) {
        sp(context).edit().putInt("float_x", x).putInt("float_y", y).apply();
    }

    public static boolean isFloatShow(Context context) {
        // Shown by default, so a fresh install displays the ball until the player hides it.
        return sp(context).getBoolean("float_show", true);
    }

    public static void setFloatShow(Context context, boolean show) {
        sp(context).edit().putBoolean("float_show", show).apply();
    }

    public static boolean isAutoHide(Context context) {
        // Off by default.
        return sp(context).getBoolean("auto_hide", false);
    }

    public static void setAutoHide(Context context, boolean autoHide) {
        sp(context).edit().putBoolean("auto_hide", autoHide).apply();
    }

    public static void setShowedHide(Context context, boolean showed) {
        sp(context).edit().putBoolean("showed_hide", showed).apply();
    }

    public static void setMainDialogShow(Context context, boolean show) {
        sp(context).edit().putBoolean("main_dialog_show", show).apply();
    }
}
