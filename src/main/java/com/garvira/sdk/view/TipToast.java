/*
 * Shows short text messages in one shared toast with two ready-made text views: a single-line one
 * shown in the center and a multi-line one shown near the top. Each show method first puts its
 * view into the toast, then sets the gravity and a short duration. Messages pass through checkMsg,
 * and any exception while showing is swallowed.
 */
package com.garvira.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.Utils;

public class TipToast extends Toast {

    private Context context;

    private static TipToast instance = null;

    private TextView text;

    private TextView welText;

    private float scale;

    private TipToast(Context context) {
        super(context);
        this.context = context;
        scale = Utils.getScale(context);
        init();
    }

    /**
     * The context from the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static TipToast getToast(Context context) {
        if (instance == null) {
            instance = new TipToast(context);
        }
        return instance;
    }

    private void init() {
        // Sizes are scaled by Utils.getScale; for example, a scale of 1.5 gives a 45 px font and a
        // left padding of 120 px.
        int fontSize = (int) (30 * scale);

        // Toast 文本
        text = new TextView(context);
        text.setTextColor(Constants.COLOR_COMMON_BLUE);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        text.setPadding((int) (80 * scale), (int) (8 * scale), (int) (30 * scale),
                (int) (8 * scale));
        // Both text views share the same background drawable.
        Drawable drawable = AResource.getDrawableByName("game_sdk_toast_background");
        text.setBackground(drawable);

        // 欢迎Toast 文本
        welText = new TextView(context);
        welText.setTextColor(Constants.COLOR_COMMON_BLUE);
        welText.setGravity(Gravity.CENTER);
        welText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        welText.setPadding((int) (50 * scale), (int) (8 * scale), (int) (30 * scale),
                (int) (8 * scale));

        welText.setBackground(drawable);
    }

    public void show(String msg) {
        try{
            // The view is set again on every call because showAtTop may have replaced it with
            // welText.
            setView(text);
            text.setText(checkMsg(msg));
            setGravity(Gravity.CENTER, 0, 30);
            setDuration(Toast.LENGTH_SHORT);
            this.show();
        }catch (Exception e){
        }
    }

    public void show(int msg) {
        this.show(context.getString(msg));
    }
    
    private String checkMsg(String msg) {
    	String retValue = msg;
    	// Empty text, or any text containing "java", is replaced with a generic message.
    	if (TextUtils.isEmpty(retValue) || retValue.matches("(?s).*java.*")) {
    		retValue = "SERVER ERROR";
    	}
    	return retValue;
    }
    
    public void showAtTop(String msg) {
        try{
            setView(welText);
            // Two leading spaces are added to the message for the top-placed view only.
            welText.setText("  " + checkMsg(msg));
            setGravity(Gravity.TOP, 0, 30);
            setDuration(Toast.LENGTH_SHORT);
            show();
        }catch (Exception e){
        }
    }

    public void showAtTop(int msg) {
        this.showAtTop(context.getString(msg));
    }

}
