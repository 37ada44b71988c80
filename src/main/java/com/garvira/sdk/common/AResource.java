/*
 * Builds the SDK's drawables without Android resource files: bitmaps come from PNGs read by name
 * from the class path, and every other shape is a GradientDrawable, StateListDrawable,
 * ColorStateList or LayerDrawable made in code with colours from Constants. Most shape methods
 * funnel into shapeBgRectangle, which converts dp sizes to pixels through Utils.dip2px, so a call
 * gives the same look at any screen density. Each call builds new objects, so views never share
 * one drawable's state.
 */
package com.garvira.sdk.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.garvira.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's images, loaded by name from the classpath (assets/NAME.png inside the SDK's jar),
 * and the shapes its views are drawn with, built in code.
 */
public class AResource {

    /**
     * STATE_DEFAULT is empty and matches any state, so every selector adds it last; added first,
     * it would hide the checked or pressed entry.
     */
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_DEFAULT = {};

    public static Bitmap getBitmapByName(String name) {
        // Read through the class loader, so for example "home" looks for assets/home.png inside
        // the jar.
        InputStream in = AResource.class.getClassLoader().getResourceAsStream("assets/" + name + ".png");
        // A missing file gives null rather than an exception.
        if (in == null) {
            return null;
        }
        try {
            // decodeStream itself returns null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally, so the stream is released whether decoding succeeds or throws; a
            // failed close is ignored.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static Drawable getDrawableByName(String name) {
        // A missing image gives a BitmapDrawable wrapping null rather than a null return.
        return new BitmapDrawable(Resources.getSystem(), getBitmapByName(name));
    }

    /**
     * Pairs NAME_checked for the checked state with NAME for all others; "game_sdk_tab_home" loads
     * game_sdk_tab_home_checked.png and game_sdk_tab_home.png.
     */
    private static StateListDrawable tabBottom(String name) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_CHECKED, getDrawableByName(name + "_checked"));
        drawable.addState(STATE_DEFAULT, getDrawableByName(name));
        return drawable;
    }

    /**
     * tabBottom1 to tabBottom5 load the images for home, server, pack, message and service, in
     * that order.
     */
    public static StateListDrawable tabBottom1() {
        return tabBottom("game_sdk_tab_home");
    }

    public static StateListDrawable tabBottom2() {
        return tabBottom("game_sdk_tab_server");
    }

    public static StateListDrawable tabBottom3() {
        return tabBottom("game_sdk_tab_pack");
    }

    public static StateListDrawable tabBottom4() {
        return tabBottom("game_sdk_tab_message");
    }

    public static StateListDrawable tabBottom5() {
        return tabBottom("game_sdk_tab_service");
    }

    /**
     * Checked tab text is red and all other text gray; the state sets follow the same order rule
     * as the selectors.
     */
    public static ColorStateList tabBottomColor() {
        return new ColorStateList(new int[][]{STATE_CHECKED, STATE_DEFAULT},
                new int[]{Constants.COLOR_COMMON_RED, Constants.COLOR_COMMON_GRAY});
    }

    /**
     * Rows show the border-line colour while pressed and a transparent background otherwise.
     */
    public static StateListDrawable listViewSelector() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new ColorDrawable(Constants.COLOR_BORDER_LINE));
        drawable.addState(STATE_DEFAULT, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    /**
     * Transparent fill, so only the border is drawn.
     */
    public static GradientDrawable shapeHollowRectangle(Context context, float radius, float stroke, int strokeColor) {
        return shapeBgRectangle(context, Color.TRANSPARENT, radius, stroke, strokeColor);
    }

    /**
     * radius and stroke are in dp. A stroke of 0 or less draws no border; dip2px gives whole
     * pixels, and Math.max keeps a positive stroke at least 1 px, so 0.5 dp is not lost if it
     * comes out as 0.
     */
    public static GradientDrawable shapeBgRectangle(Context context, int fillColor, float radius, float stroke, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(Utils.dip2px(context, radius));
        if (stroke > 0) {
            drawable.setStroke(Math.max(1, Utils.dip2px(context, stroke)), strokeColor);
        }
        return drawable;
    }

    /**
     * Filled, with 5 dp corners and no border, since the stroke is 0.
     */
    public static GradientDrawable shapeBgRound(Context context, int color) {
        return shapeBgRectangle(context, color, 5, 0, color);
    }

    public static GradientDrawable shapeBgRoundWhite(Context context) {
        return shapeBgRound(context, Color.WHITE);
    }

    /**
     * Input box: white, 3 dp corners and a 0.5 dp light-gray border kept to at least 1 px.
     */
    public static GradientDrawable shapeBgInput(Context context) {
        return shapeBgRectangle(context, Color.WHITE, 3, 0.5f, Constants.COLOR_COMMON_LGRAY);
    }

    /**
     * Red and gray buttons share 3 dp corners and have no border.
     */
    public static GradientDrawable shapeBgButtonRed(Context context) {
        return shapeBgRectangle(context, Constants.COLOR_COMMON_RED, 3, 0, 0);
    }

    public static GradientDrawable shapeBgButtonGray(Context context) {
        return shapeBgRectangle(context, Constants.COLOR_COMMON_GRAY, 3, 0, 0);
    }

    /**
     * Default 15 dp corners; the two-argument form takes another radius. The fill is white and red
     * is only the 1 dp border.
     */
    public static GradientDrawable shapeBgFloatRed(Context context) {
        return shapeBgFloatRed(context, 15);
    }

    public static GradientDrawable shapeBgFloatRed(Context context, float radius) {
        return shapeBgRectangle(context, Color.WHITE, radius, 1, Constants.COLOR_COMMON_RED);
    }

    /**
     * Border only, with no fill.
     */
    public static GradientDrawable shapeBgFloatWhite(Context context) {
        return shapeHollowRectangle(context, 15, 1, Constants.COLOR_BUTTON_WHITE);
    }

    /**
     * White with a 1 dp border in COLOR_SWITCH_RED and 15 dp corners.
     */
    public static GradientDrawable shapeBgFloatSwitch(Context context) {
        return shapeBgRectangle(context, Color.WHITE, 15, 1, Constants.COLOR_SWITCH_RED);
    }

    /**
     * One half of a two-way switch, rounded on its outer side only: orange filled when chosen,
     * white with an orange border when not.
     */
    private static GradientDrawable shapeSwitchHalf(Context context, boolean chosen, boolean left) {
        // Built with radius 0 because setCornerRadii below sets the corners; the unchosen half
        // gets a 1 dp border.
        GradientDrawable drawable = chosen
                ? shapeBgRectangle(context, Constants.COLOR_SWITCH_RED, 0, 0, 0)
                : shapeBgRectangle(context, Color.WHITE, 0, 1, Constants.COLOR_SWITCH_RED);
        // Converted to pixels here because setCornerRadii takes pixels, unlike shapeBgRectangle's
        // dp argument.
        float r = Utils.dip2px(context, 15);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left; the left
        // half rounds top-left and bottom-left, the right half top-right and bottom-right.
        drawable.setCornerRadii(left ? new float[]{r, r, 0, 0, 0, 0, r, r} : new float[]{0, 0, r, r, r, r, 0, 0});
        return drawable;
    }

    public static GradientDrawable shapeBgFloatSwitchOrangeLeft(Context context) {
        return shapeSwitchHalf(context, true, true);
    }

    public static GradientDrawable shapeBgFloatSwitchOrangeRight(Context context) {
        return shapeSwitchHalf(context, true, false);
    }

    public static GradientDrawable shapeBgFloatSwitchWhiteLeft(Context context) {
        return shapeSwitchHalf(context, false, true);
    }

    public static GradientDrawable shapeBgFloatSwitchWhiteRight(Context context) {
        return shapeSwitchHalf(context, false, false);
    }

    /**
     * One of the panel's two stacked dark buttons, rounded on its outer (top or bottom) side only.
     */
    private static GradientDrawable shapeFloatBackHalf(Context context, boolean top) {
        // Alpha 0xCC is 204 of 255, so this dark gray is about 80% opaque.
        GradientDrawable drawable = shapeBgRectangle(context, 0xCC333333, 0, 0, 0);
        float r = Utils.dip2px(context, 5);
        // The top half rounds top-left and top-right and the bottom half bottom-right and
        // bottom-left, so the two stacked halves meet flat in the middle.
        drawable.setCornerRadii(top ? new float[]{r, r, r, r, 0, 0, 0, 0} : new float[]{0, 0, 0, 0, r, r, r, r});
        return drawable;
    }

    public static GradientDrawable shapeBgFloatBackTop(Context context) {
        return shapeFloatBackHalf(context, true);
    }

    public static GradientDrawable shapeBgFloatBackBottom(Context context) {
        return shapeFloatBackHalf(context, false);
    }

    /**
     * White, 8 dp corners, no border.
     */
    public static GradientDrawable shapeBgFloatBack(Context context) {
        return shapeBgRectangle(context, Color.WHITE, 8, 0, 0);
    }

    /**
     * Vertical gradient from red at the top to orange at the bottom; it needs no Context because
     * nothing is sized in dp.
     */
    public static GradientDrawable shapeBgFloatHomeTop() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Constants.COLOR_COMMON_RED, Constants.COLOR_COMMON_ORANGE});
    }

    public static GradientDrawable shapeBgFloatRebate(Context context) {
        return shapeBgRectangle(context, Constants.COLOR_COMMON_ORANGE, 12, 0, 0);
    }

    /**
     * The oval fills the view's bounds, so a square view gives a round dot.
     */
    public static GradientDrawable shapeRedPoint(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Constants.COLOR_COMMON_RED);
        return drawable;
    }

    /**
     * Alpha 0xF0 is 240 of 255, so this is nearly opaque white, with 8 dp corners.
     */
    public static GradientDrawable shapeBgProgress(Context context) {
        return shapeBgRectangle(context, 0xF0FFFFFF, 8, 0, 0);
    }

    /**
     * A progress bar's drawable: a grey track and a red, clipped progress layer.
     */
    public static LayerDrawable shapeBgFloatProgress(Context context) {
        // Track and bar share 2 dp corners and differ only in colour.
        GradientDrawable track = shapeBgRectangle(context, Constants.COLOR_COMMON_LGRAY, 2, 0, 0);
        // ClipDrawable shows the share of its width given by its level, which ProgressBar sets
        // from the progress; at 40 of 100 the red covers the left 40%.
        ClipDrawable progress = new ClipDrawable(shapeBgRectangle(context, Constants.COLOR_COMMON_RED, 2, 0, 0),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track, progress});
        // ProgressBar finds the track and the clipped bar by these ids.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
