/*
 * Collects a phone number and SMS code and binds that phone to the signed-in account. The get-code
 * label checks the number, enforces a 60-second gap using the last send time kept on gameSDK, and
 * sends an SMS request. The submit button checks both fields and sends a bind request. While a
 * request is pending, the sendingCode and bindingPhone flags block duplicates. The HTTP callbacks
 * route each reply by method name to a message code. The handler then clears the flag, shows
 * toasts, starts the countdown after a send, and on a successful bind stores the number in the
 * cached user info and closes the dialog.
 */
package com.garvira.sdk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.ToolsUtil;
import com.garvira.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机
 */
public class UserPhoneDialog extends AlertDialog implements OnHttpListener {

    private Context mContext;
    private GameSDK gameSDK;

    /**
     * Created in getContentView, which onCreate calls; they are null until then, so listeners and
     * the timer may only touch them after onCreate.
     */
    private TextView userVerifyCodeGet, btnCancel, btnSubmit;
    private EditText userPhone, userVerifyCode;
    /**
     * Number captured when the bind request is sent and stored in user info once the bind
     * succeeds.
     */
    private String bindMobile;

    /**
     * Window size in pixels, applied in onCreate.
     */
    private int width, height;

    /**
     * Set when a request starts and cleared by the handler on its reply, so taps while a request
     * is pending send nothing.
     */
    private boolean sendingCode = false;
    private boolean bindingPhone = false;

    /**
     * Handler message codes for send-code success and failure and for bind success and failure.
     */
    private static final int USER_PHONE_CODE = 10001;
    private static final int USER_PHONE_CODE_ERROR = 10002;
    private static final int USER_PHONE_BIND = 10003;
    private static final int USER_PHONE_BIND_ERROR = 10004;

    /**
     * Counts 60 seconds in 1-second ticks, keeping the get-code label disabled while it runs.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the fraction: 45300 ms remaining shows "(45秒)".
            userVerifyCodeGet.setText("(" + millisUntilFinished / 1000 + "秒)");
            userVerifyCodeGet.setEnabled(false);
        }

        @Override
        public void onFinish() {

            // Re-enables the label and restores its text once the 60 seconds end.
            userVerifyCodeGet.setEnabled(true);
            userVerifyCodeGet.setText("获取验证码");
        }
    };

    /**
     * Built without a Looper argument, so it runs on the thread that constructs the dialog;
     * callbacks post here so flags, views and the timer change only on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == USER_PHONE_CODE) {

                // Cleared on both success and failure so a later tap can send again.
                sendingCode = false;

                ToastUtil.showShortToast(mContext, msg.obj.toString());
                // The send time is saved in whole seconds on gameSDK, which the get-code click
                // compares against; the countdown starts only after the server accepts the send.
                gameSDK.setLastSMSTime(System.currentTimeMillis() / 1000);
                countDownTimer.start();

            } else if (msg.what == USER_PHONE_CODE_ERROR) {

                sendingCode = false;

                ToastUtil.showShortToast(mContext, msg.obj.toString());

            } else if (msg.what == USER_PHONE_BIND) {

                bindingPhone = false;

                // The number sent with the bind request is stored, not an edit made meanwhile.
                gameSDK.getUserInfo().setTell(bindMobile);
                // Marks the phone as verified in the cached user info before closing; the server
                // message is not shown on success.
                gameSDK.getUserInfo().setIsCheckTell(1);

                dismiss();

            } else if (msg.what == USER_PHONE_BIND_ERROR) {

                bindingPhone = false;

                // The flag is already cleared, so the user can correct the input and submit again.
                ToastUtil.showShortToast(mContext, msg.obj.toString());
            }
        }
    };

    /**
     * No views are built here; onCreate builds them when the dialog is first created for display.
     */
    public UserPhoneDialog(Context context, int width, int height) {
        super(context);
        mContext = context;
        gameSDK = GameSDK.getInstance(mContext);

        this.width = width;
        this.height = height;
    }

    /**
     * Builds the layout in code: title, divider, notice strip, phone row, code row with the
     * get-code label at its right, then two buttons. It assigns the view fields, so it must run
     * before any listener is set.
     */
    private View getContentView() {

        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("绑定手机");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        contentView.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 60.0F)));

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        contentView.addView(vLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5F)));

        LinearLayout llNotice = new LinearLayout(mContext);
        llNotice.setBackgroundColor(Color.parseColor("#99DCDCDC"));
        contentView.addView(llNotice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 30.0F)));

        TextView tvNotice = new TextView(mContext);
        tvNotice.setGravity(Gravity.CENTER);
        tvNotice.setText("绑定手机号，保障账户安全，同时快速找回密码~");
        tvNotice.setTextColor(Constants.COLOR_COMMON_RED);
        llNotice.addView(tvNotice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout llPhone = new LinearLayout(mContext);
        llPhone.setBackground(AResource.shapeBgInput(mContext));
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 40.0F));
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mContext, 15.0F);
        llLP.topMargin = Utils.dip2px(mContext, 20.0F);
        contentView.addView(llPhone, llLP);

        ImageView imgPhone = new ImageView(mContext);
        imgPhone.setImageBitmap(AResource.getBitmapByName("game_sdk_icon_phone"));
        imgPhone.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 30.0F), Utils.dip2px(mContext, 30.0F));
        llLP1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        llPhone.addView(imgPhone, llLP1);

        userPhone = new EditText(mContext);
        userPhone.setBackground(null);
        userPhone.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        userPhone.setHint("请输入手机号码");
        userPhone.setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        userPhone.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        userPhone.setMaxLines(1);
        userPhone.setPadding(Utils.dip2px(mContext, 10.0F), 0, Utils.dip2px(mContext, 10.0F), 0);
        userPhone.setTextColor(Constants.COLOR_INPUT_TEXT);
        userPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        llPhone.addView(userPhone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rlCode = new RelativeLayout(mContext);
        rlCode.setBackground(AResource.shapeBgInput(mContext));
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 40.0F));
        llLP2.leftMargin = llLP2.rightMargin = Utils.dip2px(mContext, 15.0F);
        llLP2.topMargin = Utils.dip2px(mContext, 5.0F);
        contentView.addView(rlCode, llLP2);

        ImageView imgCode = new ImageView(mContext);
        imgCode.setImageBitmap(AResource.getBitmapByName("game_sdk_icon_verify"));
        imgCode.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 30.0F), Utils.dip2px(mContext, 30.0F));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlCode.addView(imgCode, rlLP);

        userVerifyCode = new EditText(mContext);
        userVerifyCode.setBackground(null);
        userVerifyCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        userVerifyCode.setHint("短信验证码");
        userVerifyCode.setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        userVerifyCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        userVerifyCode.setMaxLines(1);
        userVerifyCode.setPadding(Utils.dip2px(mContext, 10.0F), 0, Utils.dip2px(mContext, 10.0F), 0);
        userVerifyCode.setTextColor(Constants.COLOR_INPUT_TEXT);
        userVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The 30 dp left margin leaves room for the code icon aligned to the left of the same row.
        rlLP1.leftMargin = Utils.dip2px(mContext, 30.0F);
        rlCode.addView(userVerifyCode, rlLP1);

        userVerifyCodeGet = new TextView(mContext);
        userVerifyCodeGet.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        userVerifyCodeGet.setText("获取验证码");
        userVerifyCodeGet.setTextColor(Constants.COLOR_COMMON_RED);
        userVerifyCodeGet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        RelativeLayout.LayoutParams rlLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLP2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP2.rightMargin = Utils.dip2px(mContext, 10.0F);
        rlCode.addView(userVerifyCodeGet, rlLP2);

        LinearLayout llBtnPan = new LinearLayout(mContext);
        llBtnPan.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 45.0F));
        llLP3.leftMargin = llLP3.rightMargin = llLP3.topMargin = Utils.dip2px(mContext, 15.0F);
        llLP3.bottomMargin = Utils.dip2px(mContext, 25.0F);
        contentView.addView(llBtnPan, llLP3);

        btnCancel = new TextView(mContext);
        btnCancel.setBackground(AResource.shapeHollowRectangle(mContext, 3.0F, 0.5F, Constants.COLOR_COMMON_GRAY));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        // Width 0 with weight 1 splits the row evenly between the two buttons.
        LinearLayout.LayoutParams llLP4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        llLP4.rightMargin = Utils.dip2px(mContext, 5.0F);
        llBtnPan.addView(btnCancel, llLP4);

        btnSubmit = new TextView(mContext);
        btnSubmit.setBackground(AResource.shapeBgButtonRed(mContext));
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setText("确定");
        btnSubmit.setTextColor(Color.WHITE);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        LinearLayout.LayoutParams llLP5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        llLP5.leftMargin = Utils.dip2px(mContext, 5.0F);
        llBtnPan.addView(btnSubmit, llLP5);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it finds no input views of its own; clearing
        // it lets the soft keyboard open for the EditTexts in this custom content.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(true);

        final Window window = getWindow();
        // Replaces the AlertDialog's own layout with the built view; this call also creates the
        // view fields used right after it.
        window.setContentView(getContentView());
        window.setGravity(Gravity.CENTER);

        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);

        userPhone.requestFocus();

        userVerifyCodeGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The phone is checked for empty first, then by ToolsUtil.checkPhone; each failure
                // shows its own toast and sends nothing.
                String mobile = userPhone.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showShortToast(mContext, "请输入手机号码！");
                } else if (!ToolsUtil.checkPhone(mobile)) {
                    ToastUtil.showShortToast(mContext, "请输入正确的手机号码！");
                } else {

                    long currentTime = System.currentTimeMillis() / 1000;

                    // Enforces 60 seconds between sends. A last send at 1000 s and a tap at 1045 s
                    // give 45, so nothing is sent; start() runs the countdown for the full 60
                    // seconds, not the 15 left.
                    if ((currentTime - gameSDK.getLastSMSTime()) < 60) {
                        ToastUtil.showShortToast(mContext, "请在60秒后重新发送");
                        countDownTimer.start();
                    } else {
                        // Only one send request at a time; the handler clears the flag on either
                        // reply.
                        if (!sendingCode) {
                            sendingCode = true;

                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", mobile);
                            params.put("type", "3");

                            HttpUtil.requestSendSMS(mContext, params, UserPhoneDialog.this);
                        }
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the countdown so its callbacks no longer update the label once the dialog
                // is gone.
                countDownTimer.cancel();
                dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: phone empty, phone format, code empty, code numeric; the
                // first failure shows its toast and stops.
                String mobile = userPhone.getText().toString().trim();
                String code = userVerifyCode.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showShortToast(mContext, "请输入手机号码！");
                } else if (!ToolsUtil.checkPhone(mobile)) {
                    ToastUtil.showShortToast(mContext, "请输入正确的手机号码！");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShortToast(mContext, "请输入验证码！");
                } else if (!ToolsUtil.checkNumeric(code)) {
                    ToastUtil.showShortToast(mContext, "请输入正确的验证码！");
                } else {
                    // Blocks duplicate binds; the number is saved before the request so the
                    // handler stores exactly what was sent.
                    if (!bindingPhone) {
                        bindingPhone = true;
                        bindMobile = mobile;

                        Map<String, String> params = new HashMap<>();
                        params.put("api_token", gameSDK.getUserData("user_token"));
                        params.put("mobile", mobile);
                        params.put("code", code);

                        HttpUtil.floatUserCenterBindTell(mContext, params, UserPhoneDialog.this);
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(String method, int code, String message, String data) {

        // Routes a reply by method to a handler code; a reply for any other method posts nothing.
        // For a send-code reply the server message becomes the toast.
        if (method == "Login/requestSendSMS") {

            Message msg = mHandler.obtainMessage();
            msg.what = USER_PHONE_CODE;
            msg.obj = message;
            mHandler.sendMessage(msg);

        } else if (method == "Login/floatUserBindTell") {

            Message msg = mHandler.obtainMessage();
            msg.what = USER_PHONE_BIND;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(String method, int code, String message) {

        // Errors are routed the same way; the handler shows the message and clears the matching
        // busy flag.
        if (method == "Login/requestSendSMS") {

            Message msg = mHandler.obtainMessage();
            msg.what = USER_PHONE_CODE_ERROR;
            msg.obj = message;
            mHandler.sendMessage(msg);

        } else if (method == "Login/floatUserBindTell") {

            Message msg = mHandler.obtainMessage();
            msg.what = USER_PHONE_BIND_ERROR;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }
}
