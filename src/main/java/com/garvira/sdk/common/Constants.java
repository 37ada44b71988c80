package com.garvira.sdk.common;

/**
 * Colours shared by the SDK's views, as ARGB ints, chosen to read well on the white panels.
 */
public class Constants {
    /**
     * Every value carries FF as its top byte, which is full alpha. The same colour written as
     * 0x333333 would be fully transparent.
     */
    public static final int COLOR_COMMON_TEXT = 0xFF333333;
    public static final int COLOR_BORDER_LINE = 0xFFE5E5E5;
    public static final int COLOR_COMMON_RED = 0xFFF25B4B;
    public static final int COLOR_COMMON_BLUE = 0xFF3A8EE6;
    public static final int COLOR_COMMON_GRAY = 0xFF999999;
    public static final int COLOR_COMMON_LGRAY = 0xFFDDDDDD;
    public static final int COLOR_COMMON_ORANGE = 0xFFFF8A00;
    public static final int COLOR_COMMON_WHITES = 0xFFF5F5F5;
    public static final int COLOR_SWITCH_RED = 0xFFFF6A3D;
    public static final int COLOR_BUTTON_WHITE = 0xFFFAFAFA;
    public static final int COLOR_INPUT_TEXT = 0xFF333333;
    public static final int COLOR_INPUT_TEXT_HINT = 0xFFBBBBBB;
}
