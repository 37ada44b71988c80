/*
 * Renames a sub-account: the dialog shows a title, a divider, a notice strip, a single-line field
 * prefilled with the bean's current nickname, and two equal-width buttons. On confirm it sends the
 * user token, the sub-account id and the typed nickname through HttpUtil.floatAccountEdit, passing
 * itself as the OnHttpListener. Both callbacks only post a message to mHandler, which shows a
 * toast on error or, on success, writes the nickname into the same bean the caller passed in and
 * dismisses. The nickname field links the click to the success handler, and the dialog stays open
 * until a success reply arrives.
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
import com.garvira.sdk.bean.FloatAccountInfoBean;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AccountEditDialog extends AlertDialog implements OnHttpListener {

    /**
     * Private message codes that tell the handler which callback fired; they only need to differ
     * from each other.
     */
    private static final int ACCOUNT_EDIT_SUCCESS=10001;
    private static final int ACCOUNT_EDIT_ERROR=10002;

    private Context mContext;
    private GameSDK gameSDK;
    /**
     * The caller's bean object; it is read for the prefill and the suid and updated in place on
     * success.
     */
    private FloatAccountInfoBean data;
    private int width;
    private int height;

    private EditText accountNickName;
    /**
     * Set on each confirm click and read when success is handled, so a second click before the
     * reply replaces the value that gets saved.
     */
    private String nickname;
    private TextView btnCancel;
    private TextView btnSubmit;

    public AccountEditDialog(Context context,FloatAccountInfoBean data,int width,int height) {
        super(context);
        // The SDK instance is only used to read the stored user token when submitting.
        gameSDK=GameSDK.getInstance(context);
        mContext = context;
        this.data=data;
        this.width = width;
        this.height = height;
    }

    private View getContentView(){
        LinearLayout contentView=new LinearLayout(mContext);
        contentView.setBackground(AResource.shapeBgRoundWhite(mContext));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView tvTitle=new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("修改昵称");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        contentView.addView(tvTitle,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,60)));

        View vLine=new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        contentView.addView(vLine,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,0.5f)));

        LinearLayout llNotice=new LinearLayout(mContext);
        llNotice.setBackgroundColor(Color.parseColor("#99DCDCDC"));
        contentView.addView(llNotice,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,30)));
        TextView tvNotice=new TextView(mContext);
        tvNotice.setGravity(Gravity.CENTER);
        tvNotice.setText("小号昵称不能超过8个字符");
        tvNotice.setTextColor(Constants.COLOR_COMMON_RED);
        llNotice.addView(tvNotice,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        accountNickName=new EditText(mContext);
        accountNickName.setBackground(AResource.shapeBgInput(mContext));
        accountNickName.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        accountNickName.setHint("请输入小号昵称");
        accountNickName.setHintTextColor(Constants.COLOR_INPUT_TEXT_HINT);
        // Keeps the IME's full-screen extract editor off, as it would otherwise cover the dialog
        // in landscape.
        accountNickName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        accountNickName.setMaxLines(1);
        accountNickName.setPadding(Utils.dip2px(mContext,10),0,Utils.dip2px(mContext,10),0);
        // Prefills the current nickname, so data must not be null.
        accountNickName.setText(data.getSnickname());
        accountNickName.setTextColor(Constants.COLOR_INPUT_TEXT);
        accountNickName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        LinearLayout.LayoutParams llLP=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,40));
        llLP.leftMargin=llLP.rightMargin=Utils.dip2px(mContext,15);
        llLP.topMargin=Utils.dip2px(mContext,20);
        contentView.addView(accountNickName,llLP);

        LinearLayout llBtnPan=new LinearLayout(mContext);
        llBtnPan.setOrientation(LinearLayout.HORIZONTAL);
        llLP=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,45));
        llLP.rightMargin=llLP.topMargin=llLP.leftMargin=Utils.dip2px(mContext,15);
        llLP.bottomMargin=Utils.dip2px(mContext,25);
        contentView.addView(llBtnPan,llLP);

        btnCancel=new TextView(mContext);
        btnCancel.setBackground(AResource.shapeHollowRectangle(mContext,3,0.5f,Constants.COLOR_COMMON_GRAY));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setText("取消");
        btnCancel.setTextColor(Color.BLACK);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // Width 0 with weight 1 on both buttons splits the row evenly; their 5dp inner margins
        // leave a 10dp gap.
        llLP=new LinearLayout.LayoutParams(
                0,ViewGroup.LayoutParams.MATCH_PARENT,1);
        llLP.rightMargin=Utils.dip2px(mContext,5);
        llBtnPan.addView(btnCancel,llLP);

        btnSubmit=new TextView(mContext);
        btnSubmit.setBackground(AResource.shapeBgButtonRed(mContext));
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setText("确定");
        btnSubmit.setTextColor(Color.WHITE);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        llLP=new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT,1);
        llLP.leftMargin=Utils.dip2px(mContext,5);
        llBtnPan.addView(btnSubmit,llLP);

        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM when its own layout has no text field; since
        // content is set directly, clearing it is what lets the keyboard open for the nickname
        // field.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setCanceledOnTouchOutside(true);

        Window window=getWindow();
        window.setContentView(getContentView());

        window.setGravity(Gravity.CENTER);

        //调整大小
        WindowManager.LayoutParams wmLP=window.getAttributes();
        wmLP.width=width;
        wmLP.height=height;
        window.setAttributes(wmLP);

        // Focus is requested after the content is attached, because the field only exists once
        // getContentView has run.
        accountNickName.requestFocus();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved to the field so the success path stores exactly the text that was sent.
                nickname=accountNickName.getText().toString();
                Map<String,String> params=new HashMap<>();
                // The token comes from SDK user data under the "user_token" key.
                params.put("api_token",gameSDK.getUserData("user_token"));
                params.put("suid",String.valueOf(data.getSuid()));
                params.put("snickname", nickname);
                // The dialog is not dismissed here; the click only starts the request.
                HttpUtil.floatAccountEdit(mContext,params,AccountEditDialog.this);
            }
        });
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * dialog; toast and dismiss run there whichever thread the HTTP callbacks arrive on.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // On error the message text is shown and the dialog stays open, keeping the typed
            // nickname for another try.
            if (msg.what==ACCOUNT_EDIT_ERROR){
                ToastUtil.showShortToast(mContext,msg.obj.toString());
            }else if (msg.what==ACCOUNT_EDIT_SUCCESS){
                // The nickname sent is saved locally, not an edit made during the request.
                data.setSnickname(nickname);
                dismiss();
            }
        }
    };

    @Override
    public void onSuccess(String method, int code, String msg, String data) {
        // obtainMessage takes a pooled Message already targeted at mHandler.
        Message message=mHandler.obtainMessage();
        message.what=ACCOUNT_EDIT_SUCCESS;
        message.obj=msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void onError(String method, int code, String msg) {
        Message message=mHandler.obtainMessage();
        message.what=ACCOUNT_EDIT_ERROR;
        message.obj=msg;
        mHandler.sendMessage(message);
    }
}
