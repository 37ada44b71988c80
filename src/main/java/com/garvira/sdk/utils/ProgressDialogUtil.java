/*
 * Shows, updates and hides a single full-screen loading dialog with a spinning image and optional
 * text. The public start, update and stop calls only post messages to a Handler on the main
 * looper. The dialog is therefore built and changed on the UI thread, in the order the calls were
 * made. The dialog, its title view and the context are static and shared by all callers. startLoad
 * must set the context before a dialog can be built, and each new start dismisses any dialog
 * already showing.
 */
package com.garvira.sdk.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.MResource;

public class ProgressDialogUtil {

    private static final String TAG = "ProgressDialogUtil";

    private static final int START_DIALOG = 0;
    private static final int UPDATE_DIALOG = 1;
    private static final int STOP_DIALOG = 2;
    /**
     * Set by init, replaced by the next start and cleared by stop.
     */
    private static AlertDialog dialog = null;
    private static TextView loadingTitle = null;
    private static Context context = null;
    /**
     * Runs on the main looper, so every view and dialog change below happens on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DIALOG:
                    String message_start = (String) msg.obj;
                    // A null or empty message is replaced by the default text, so a dialog opened
                    // by start always shows a title.
                    if (TextUtils.isEmpty(message_start)) {
                        message_start = "\u52a0\u8f7d\u4e2d...";
                    }
                    // Dismissing first keeps at most one loading dialog on screen.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // init turns touch-outside cancel off, and the next call turns it back on.
                    // Both calls act on the dialog that init has just shown.
                    ProgressDialogUtil.init(message_start);
                    ProgressDialogUtil.isTouchDismiss(true);
                    ProgressDialogUtil.openCancelable(true);
                    break;
                case UPDATE_DIALOG:
                    String message_update = (String) msg.obj;
                    if (loadingTitle == null) {
                        // No loading dialog is showing, so there is no title to update.
                        break;
                    }
                    // Visible with empty text hides the title, visible with text changes it,
                    // hidden with text sets and shows it, and hidden with empty text changes
                    // nothing.
                    if (loadingTitle.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(message_update)) {
                            loadingTitle.setVisibility(View.GONE);
                        } else {
                            loadingTitle.setText(message_update);
                        }
                    } else {
                        if (!TextUtils.isEmpty(message_update)) {
                            loadingTitle.setText(message_update);
                            loadingTitle.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case STOP_DIALOG:
                    // Stop with no dialog is a no-op, so repeated stops are harmless.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                        // Clearing the title makes later updates fall into the early break.
                        loadingTitle = null;
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing until startLoad has set a context. The content view is set after show, because
     * show creates the AlertDialog's own layout, which would otherwise replace it. A failing show
     * is only logged, and building continues.
     */
    @SuppressLint("InflateParams")
    private static void init(String dialogTitle) {
        if (ProgressDialogUtil.context != null) {
            dialog = new AlertDialog.Builder(context, MResource.getIdByStyle(context, "game_sdk_dialog_process")).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            try {
                dialog.show();
            } catch (Exception e) {
                LogUtil.E(TAG, "Loading Dialog Error = " + e.getMessage());
            }
            LinearLayout dialogLoading = new LinearLayout(context);
            dialogLoading.setGravity(Gravity.CENTER);
            dialogLoading.setBackgroundColor(Color.TRANSPARENT);
            dialogLoading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 10dp is converted to pixels for the current screen density.
            int padding = Utils.dip2px(context, 10f);

            RelativeLayout loadingLayout = new RelativeLayout(context);
            loadingLayout.setBackground(AResource.shapeBgProgress(context));
            loadingLayout.setPadding(padding, padding, padding, padding);
            // The box is a fixed 120dp wide and as tall as its content, centred within the
            // full-screen layout.
            dialogLoading.addView(loadingLayout, new LinearLayout.LayoutParams(Utils.dip2px(context, 120f), LinearLayout.LayoutParams.WRAP_CONTENT));

            ImageView loadingImage = new ImageView(context);
            loadingImage.setImageBitmap(AResource.getBitmapByName("game_sdk_progress_loading"));
            loadingImage.setContentDescription(null);

            RelativeLayout.LayoutParams loadingImageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            loadingImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            loadingLayout.addView(loadingImage, loadingImageParams);

            loadingTitle = new TextView(context);
            loadingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            loadingTitle.setTextColor(Color.parseColor("#A35D0B"));
            // With no title, only the spinner is shown, on a transparent background with no box.
            if (TextUtils.isEmpty(dialogTitle)) {
                loadingTitle.setVisibility(View.GONE);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                loadingTitle.setVisibility(View.VISIBLE);
                loadingTitle.setText(dialogTitle);
            }
            RelativeLayout.LayoutParams loadingTitleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The 30dp left margin keeps the text clear of the spinner, which sits at the left of
            // the same layout.
            loadingTitleParams.leftMargin = Utils.dip2px(context, 30f);
            loadingTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            loadingLayout.addView(loadingTitle, loadingTitleParams);

            Animation operatingAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "game_sdk_loading_rotate"));
            loadingImage.startAnimation(operatingAnim);

            // The window is stretched to fill the screen so the centred layout lands in the
            // middle.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(layoutParams);
            dialog.getWindow().setContentView(dialogLoading);
        }
    }

    /**
     * 显示dialog
     */
    public static void startLoad(Context con, String msg) {
        // Stored before the message is posted, because the handler reads it later when it builds
        // the dialog.
        context = con;
        Message message = new Message();
        message.what = START_DIALOG;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * UPDATE DIALOG
     */
    public static void UpdateMsg(String msg) {
        // Posted after any pending start, so an update sent right after startLoad reaches the new
        // title view.
        Message message = new Message();
        message.what = UPDATE_DIALOG;
        message.obj = msg;
        handler.sendMessage(message);
    }


    /**
     * Acts on the current dialog directly, without the handler, so it has an effect only if a
     * dialog exists at the moment of the call.
     */
    public static void openCancelable(boolean flag) {
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }


    /**
     * @param isDismiss true,单击屏幕dialog消失
     */
    public static void isTouchDismiss(boolean isDismiss) {
        // Like openCancelable, this reaches only a dialog that already exists when it is called.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isDismiss);
        }
    }

    public static void stopLoad() {
        // Posted like the other calls, so it runs after any start or update queued before it.
        handler.sendEmptyMessage(STOP_DIALOG);
    }


}
