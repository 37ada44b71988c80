/*
 * Shows a real-name verification dialog with name and ID-number fields, and sends them with the
 * stored user token through HttpUtil.floatUserCenterAuth. The view tree is built in code by
 * getContentView, which onCreate calls, so the input and button fields are null until the dialog
 * is first shown. A submit tap copies both inputs into realname and idcard, then starts the
 * request with the dialog as listener. Both HTTP callbacks only post a message to mHandler, which
 * either shows the error text or writes the sent values into the SDK's cached user info and
 * closes.
 */
package com.garvira.sdk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserAuthDialog extends AlertDialog implements OnHttpListener {
    private Context mContext;
    private GameSDK gameSDK;
    private EditText userRealName,userIDCard;
    private String realname,idcard;
    private TextView btnCancel,btnSubmit;
    /**
     * Pixel sizes handed in by the caller; onCreate writes them straight into the window's layout
     * params.
     */
    private int width,height;

    /**
     * Message codes passed from the HTTP callbacks to mHandler: one for success, one for failure.
     */
    private final static int USER_AUTH       = 10001;
    private final static int USER_AUTH_ERROR = 10002;

    /**
     * The no-arg Handler binds to the looper of the thread that constructs the dialog, so the
     * toast and the user-info update run there whichever thread HttpUtil calls back on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == USER_AUTH_ERROR) {
                // On failure the dialog stays open with its input intact, so the user can correct
                // it and submit again.
                ToastUtil.showShortToast(mContext, msg.obj.toString());
            } else if (msg.what == USER_AUTH) {
                // The values sent are stored, not the fields as they read now, so edits made while
                // the request is in flight do not end up in the cached user info.
                gameSDK.getUserInfo().setRealName(realname);
                gameSDK.getUserInfo().setIdCard(idcard);
                // The success branch also flags the cached user as checked (value 1). This branch
                // is the only place the dialog closes itself.
                gameSDK.getUserInfo().setIsCheckReal(1);
                dismiss();
            }
        }
    };

    public UserAuthDialog(Context context,int width,int height) {
        super(context);
        this.mContext = context;
        // The GameSDK instance is fetched once here and used both for the token in the request and
        // for the cached user info on success.
        this.gameSDK = GameSDK.getInstance(context);
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a vertical stack: title, divider, notice band, name field, ID field, and a row
     * holding the two buttons. It also assigns userRealName, userIDCard, btnCancel and btnSubmit,
     * which onCreate needs right after this call.
     */
    private View getContentView() {
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("身份认证");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        contentView.addView(tvTitle,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 60)));

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        contentView.addView(vLine,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 0.5f)));

        LinearLayout llNotice = new LinearLayout(mContext);
        // The colour is ARGB, so the 0x99 alpha makes the band a partly transparent light gray.
        llNotice.setBackgroundColor(Color.parseColor("#99DCDCDC"));
        contentView.addView(llNotice,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 30)));
        TextView tvNotice = new TextView(mContext);
        tvNotice.setGravity(Gravity.CENTER);
        tvNotice.setText("根据国家规定，游戏用户需实名认证~");
        tvNotice.setTextColor(Constants.COLOR_COMMON_RED);
        llNotice.addView(tvNotice,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //真实姓名输入框
        userRealName = new EditText(mContext);
        userRealName.setBackground(AResource.shapeBgInput(mContext));
        userRealName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        userRealName.setHint("请输入您的真实姓名");
        userRealName.setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen editor in
        // landscape, so typing stays inside the dialog.
        userRealName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        userRealName.setMaxLines(1);
        userRealName.setPadding(Utils.dip2px(mContext, 10), 0, Utils.dip2px(mContext, 10), 0);
        userRealName.setTextColor(Constants.COLOR_INPUT_TEXT);
        userRealName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 40));
        // Both inputs are 40dp high with 15dp side margins; the name field gets 20dp above it and
        // the ID field only 5dp, so the two sit together as a pair.
        llLP.leftMargin = llLP.rightMargin = Utils.dip2px(mContext, 15);
        llLP.topMargin = Utils.dip2px(mContext, 20);
        contentView.addView(userRealName,llLP);

        //身份证号输入框
        userIDCard = new EditText(mContext);
        userIDCard.setBackground(AResource.shapeBgInput(mContext));
        userIDCard.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        userIDCard.setHint("请输入您的身份证号");
        userIDCard.setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        userIDCard.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        userIDCard.setMaxLines(1);
        userIDCard.setPadding(Utils.dip2px(mContext, 10), 0, Utils.dip2px(mContext, 10), 0);
        userIDCard.setTextColor(Constants.COLOR_INPUT_TEXT);
        userIDCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams llLP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 40));
        llLP1.leftMargin = llLP1.rightMargin = Utils.dip2px(mContext, 15);
        llLP1.topMargin = Utils.dip2px(mContext, 5);
        contentView.addView(userIDCard,llLP1);

        LinearLayout llBtnPan = new LinearLayout(mContext);
        llBtnPan.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llLP2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 45));
        llLP2.rightMargin = llLP2.topMargin = llLP2.leftMargin = Utils.dip2px(mContext, 15);
        llLP2.bottomMargin = Utils.dip2px(mContext, 25);
        contentView.addView(llBtnPan,llLP2);

        btnCancel = new TextView(mContext);
        btnCancel.setBackground(AResource.shapeHollowRectangle(mContext, 3, 0.5f, Constants.COLOR_COMMON_GRAY));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // Width 0 with weight 1 on both buttons splits the row evenly. The 5dp inner margins on
        // each side leave a 10dp gap between them.
        LinearLayout.LayoutParams llLP3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1f);
        llLP3.rightMargin = Utils.dip2px(mContext, 5);
        llBtnPan.addView(btnCancel,llLP3);

        btnSubmit = new TextView(mContext);
        btnSubmit.setBackground(AResource.shapeBgButtonRed(mContext));
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setText("确定");
        btnSubmit.setTextColor(Color.WHITE);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        LinearLayout.LayoutParams llLP4 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1f);
        llLP4.leftMargin = Utils.dip2px(mContext, 5);
        llBtnPan.addView(btnSubmit,llLP4);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM when its own layout has no editable view.
        // Clearing it lets the soft keyboard open for the EditTexts placed through
        // window.setContentView.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // A tap outside closes the dialog and drops whatever was typed; no request is sent.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The content is set on the window directly, replacing AlertDialog's standard title and
        // button layout.
        window.setContentView(getContentView());
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);

        // Focus starts on the name field. The submit listener below reads the fields at tap time,
        // not when they change.
        userRealName.requestFocus();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values go into fields because mHandler reads them later on success. Empty
                // fields are sent as empty strings, since nothing here checks them. Each tap sends
                // a new request and overwrites both fields.
                realname = userRealName.getText().toString();
                idcard = userIDCard.getText().toString();
                Map<String, String> params = new HashMap<String, String>();
                // The token comes from the SDK's user data under the key "user_token".
                params.put("api_token", gameSDK.getUserData("user_token"));
                params.put("realname", realname);
                params.put("idcard", idcard);
                HttpUtil.floatUserCenterAuth(mContext, params, UserAuthDialog.this);
            }
        });
    }

    @Override
    public void onSuccess(String url, int statusCode, String message, String data) {
        // obtainMessage takes a pooled Message already targeted at mHandler, so sendMessage
        // delivers it to the handler above.
        Message msg = mHandler.obtainMessage();
        msg.what = USER_AUTH;
        // Only the message string is passed along; the handler ignores it and the response data.
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(String url, int statusCode, String message) {
        // The error text becomes the toast shown by mHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = USER_AUTH_ERROR;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }
}
