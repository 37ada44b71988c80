/*
 * Shows a full-screen payment web page for one order and reports the outcome to the SDK's pay
 * listener. The caller builds it with an Activity, calls setParam, then showDialog;
 * onActivityCreated loads a URL built from those parameters, so setParam must come first. The
 * WebView client reads the server order id from one page and acts on a callback page's result. It
 * passes payment-app scheme URLs to mHandler, which launches the external app and hides the
 * dialog. Each onResume re-shows the dialog and schedules an order check one second later, which
 * queries the server only if a hand-off left isCheckOrder set; the reply reports a code and
 * dismisses.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;
import com.garvira.sdk.utils.ToastUtil;
import com.garvira.sdk.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint check on the extra constructor; a fragment rebuilt by the framework goes
 * through the empty one instead.
 */
@SuppressLint("ValidFragment")
public class PayWayDialog extends DialogFragment implements OnHttpListener {

    private static final String TAG = "PayWayDialog";

    /**
     * Message code for launching a payment app; msg.obj carries a list whose first element is the
     * scheme URL.
     */
    private static final int ALI_OR_WX_PAY = 10001;

    /**
     * Message code for the delayed order check posted by onResume.
     */
    private static final int CHECK_ORDER = 10002;

    /**
     * Message code that dismisses the dialog from the handler after an order-check reply.
     */
    private static final int DIALOG_DISMISS = 10003;

    private float amount;

    /**
     * True until the WebView's first history update, which clears history once; pages visited
     * later stay in history.
     */
    private boolean needClearHistory = true;

    /**
     * Set when a payment-app URL is handed off. A CHECK_ORDER message queries the server only
     * while this is true, and the callback page, checkOrder and both replies reset it, so each
     * hand-off yields at most one query.
     */
    private boolean isCheckOrder = false;

    private String productName;

    private String cpOrderID;

    /**
     * Server order id read from the order-jump page's query; stays null if that page never loaded,
     * and is sent as orderid by checkOrder.
     */
    private String payOrderID;

    private String serverID;

    private String roleID;

    private String callbackInfo;

    private WebView webView;

    private RelativeLayout backLayout;

    private ImageView dismissIcon;

    private LinearLayout mainContent;

    private TextView titleTxt;

    private ProgressBar progressBar;

    private Activity mActivity;

    private GameSDK gameSDK;

    private OnDismissListener onDismissListener;

    public interface OnDismissListener {

        void onDismiss();
    }

    // Used only by the framework when it rebuilds the activity.
    public PayWayDialog() {
    }

    /**
     * Keeps the activity for building views and launching intents, and takes the shared GameSDK
     * instance for config, user data and the pay listener.
     */
    public PayWayDialog(Activity mActivity) {
        this.mActivity = mActivity;
        gameSDK = GameSDK.getInstance(mActivity);
    }

    /**
     * Runs the launch, check and dismiss steps on the looper of the thread that creates the
     * fragment. msg.obj is cast for every message, which does no harm for CHECK_ORDER and
     * DIALOG_DISMISS since their obj is null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ArrayList<String> list = (ArrayList<String>) msg.obj;
            if (msg.what == ALI_OR_WX_PAY) {
                String intentUrl = list.get(0);
                // Only non-http URLs are launched; an empty or http URL is ignored. The dialog is
                // hidden, not dismissed, so the fragment stays alive and onResume can re-show it
                // and check the order when the user returns.
                if (!TextUtils.isEmpty(intentUrl) && !intentUrl.startsWith("http")) {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)));
                        hideDialog();
                    } catch (Exception e) {
                        // Reached when no app handles the scheme; the toast says the payment app
                        // is missing or too old, and the dialog stays visible.
                        ToastUtil.showLongToast(mActivity, "手机没有安装支付宝或者微信，或者安装支付宝或者微信的版本过低！");
                    }
                }
            } else if (msg.what == CHECK_ORDER && isCheckOrder) {
                checkOrder();
            } else if (msg.what == DIALOG_DISMISS) {
                dismissDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mActivity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainContent = new LinearLayout(mActivity);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // initView fills mainContent and creates webView; the page itself loads later, in
        // onActivityCreated.
        initView();
        return mainContent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView exists; it also loads the pay URL, which reads the
        // fields set by setParam.
        initWebView();
    }

    //设置对话框样式
    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.dimAmount = 0.0f;//周围灰暗程度

        // The dim flag stays on but with zero amount, so nothing behind the dialog is darkened.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        // A transparent window background plus MATCH_PARENT size lets mainContent fill the screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Re-shows a dialog hidden after a payment-app launch; on the first resume it is already
        // showing.
        if (getDialog() != null) {
            getDialog().show();
        }
        Log.e(TAG, "onResume~~~~");
        // Every resume posts a check one second later; handleMessage runs it only while
        // isCheckOrder is set, e.g. after returning from the payment app.
        mHandler.sendEmptyMessageDelayed(CHECK_ORDER, 1 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.loadUrl("");
            webView.destroy();
        }
        // Dropping all pending messages keeps a delayed check or dismissal from running after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the caller whenever the dialog closes: back key, title buttons, callback page or
        // order-check reply.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // On back-key release the game is told the user went back; returning false lets the
        // dialog's default back handling still run.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                gameSDK.getPayListener().payGoBack();
            }
            return false;
        });
    }

    //初始化控件
    private void initView() {

        // Title bar: a 40dp red strip with a centered title, a back button on the left and a
        // return-to-game button on the right.
        RelativeLayout rlTitleTop = new RelativeLayout(mActivity);
        rlTitleTop.setBackgroundColor(Constants.COLOR_COMMON_RED);
        rlTitleTop.setPadding(Utils.dip2px(mActivity, 20), 0, Utils.dip2px(mActivity, 10), 0);
        mainContent.addView(rlTitleTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 40)));

        titleTxt = new TextView(mActivity);
        titleTxt.setText("充值");
        titleTxt.setTextColor(Color.WHITE);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams ttLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ttLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlTitleTop.addView(titleTxt, ttLP);

        // A 20dp touch area around the 10x14dp back arrow makes the tap target larger than the
        // icon.
        backLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams blLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 20), Utils.dip2px(mActivity, 20));
        blLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitleTop.addView(backLayout, blLP);

        ImageView backIcon = new ImageView(mActivity);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        backIcon.setImageBitmap(AResource.getBitmapByName("game_sdk_web_view_back"));
        RelativeLayout.LayoutParams biLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 10), Utils.dip2px(mActivity, 14));
        biLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        backLayout.addView(backIcon, biLP);

        dismissIcon = new ImageView(mActivity);
        dismissIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        dismissIcon.setImageBitmap(AResource.getBitmapByName("game_sdk_back_to_game"));
        RelativeLayout.LayoutParams diLP = new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 50), Utils.dip2px(mActivity, 20));
        diLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        diLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitleTop.addView(dismissIcon, diLP);

        // The FrameLayout stacks the progress spinner centered over the WebView.
        FrameLayout webLayout = new FrameLayout(mActivity);
        mainContent.addView(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(mActivity);
        webLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(mActivity);
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(Utils.dip2px(mActivity, 40), Utils.dip2px(mActivity, 40));
        pbLP.gravity = Gravity.CENTER;
        webLayout.addView(progressBar, pbLP);

        // Both title buttons notify payGoBack when a listener is set and then dismiss; neither
        // navigates back inside the WebView.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameSDK.getPayListener() != null) {
                    gameSDK.getPayListener().payGoBack();
                }
                Log.e(TAG, "backLayout dismiss~~~~");
                dismissDialog();
            }
        });

        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameSDK.getPayListener() != null) {
                    gameSDK.getPayListener().payGoBack();
                }
                Log.e(TAG, "dismissIcon dismiss~~~~");
                dismissDialog();
            }
        });
    }

    //初始化WebView配置
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//js交互权限
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        // A wide viewport with overview mode fits the page to the screen width; zoom is allowed
        // but without on-screen controls.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.e(TAG, TAG + ":" + url);
                // Order-jump page: its query carries the server order id that the later order
                // check sends.
                if (url.startsWith("https://api.paysdk.example/V2/Float/payOrderJump.html")) {
                    HashMap<String, String> params = Utils.getAlipayURLParams(url);
                    payOrderID = params.get("orderid");
                } else if (url.startsWith("https://api.paysdk.example/payCallback")) {
                    // The callback page ends the flow, so a pending order check is cancelled
                    // before the result is handled.
                    isCheckOrder = false;
                    HashMap<String, String> params = Utils.getAlipayURLParams(url);
                    if (params.get("result").equals("success")) {//代表充值成功
                        // success reports code 200 with the game's own order id taken from the
                        // callback query.
                        gameSDK.getPayListener().paySuccess(200, "充值成功！", params.get("cp_orderid"));
                        if (params.get("close").equals("1")) {//1：关闭充值页，0：不关闭
                            dismissDialog();
                        }
                    } else if (params.get("result").equals("goback")) {//通知游戏
                        if (gameSDK.getPayListener() != null) {
                            gameSDK.getPayListener().payGoBack();
                        }
                        dismissDialog();
                    } else {
                        ToastUtil.showShortToast(mActivity, params.get("message"));
                        if (params.get("close").equals("1")) {//1：关闭充值页，0：不关闭
                            dismissDialog();
                        }
                    }
                } else if (url.startsWith("alipays://platformapi/startApp")) {//支付宝
                    // Payment-app schemes can't load in the WebView. The URL goes to mHandler for
                    // an external launch, isCheckOrder arms the check for when the user comes
                    // back, and returning true stops the WebView from loading it.
                    isCheckOrder = true;
                    ArrayList<String> urlList = new ArrayList<>();
                    urlList.add(url);
                    urlList.add(null);

                    Message message = mHandler.obtainMessage();
                    message.what = ALI_OR_WX_PAY;
                    message.obj = urlList;
                    mHandler.sendMessage(message);
                    return true;
                } else if (url.startsWith("weixin://wap/pay")) {//微信
                    // Same hand-off as the previous branch, for the other payment app's scheme.
                    isCheckOrder = true;
                    ArrayList<String> urlList = new ArrayList<>();
                    urlList.add(url);
                    urlList.add(null);

                    Message message = mHandler.obtainMessage();
                    message.what = ALI_OR_WX_PAY;
                    message.obj = urlList;
                    mHandler.sendMessage(message);
                    return true;
                }
                // Every other URL loads normally, including the order-jump and callback pages
                // after they are read.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Only a failed main page is replaced with an empty document; failing
                // sub-resources leave the page as it is.
                if (webResourceRequest.isForMainFrame()) {
                    webView.loadData("", "text/html", "UTF-8");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            //开始加载访问的url
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

                Log.e(TAG, "WebView onPageStarted: " + s);
                s.endsWith(".apk");

                // The spinner shows while a page loads and hides again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            //加载完成访问的url
            @Override
            public void onPageFinished(WebView webView, String s) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                if (needClearHistory) {//防止二次添加
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });
        // Loading starts only after both clients are set, so the first URL already passes through
        // them.
        webView.loadUrl(createWebViewUrl());
    }

    //充值信息
    public void setParam(float amount, String productName, String serverID, String roleID, String cpOrderID, String callbackInfo, OnDismissListener dismissListener) {
        // Must run before the dialog is shown, since createWebViewUrl reads these fields when the
        // activity is created and checkOrder later reads cpOrderID.
        this.amount = amount;
        this.productName = productName;
        this.serverID = serverID;
        this.roleID = roleID;
        this.cpOrderID = cpOrderID;
        this.callbackInfo = callbackInfo;
        onDismissListener = dismissListener;
    }

    //webView url
    private String createWebViewUrl() {

        String suid = gameSDK.getUserData("account_suid");
        // A missing account id is sent as 0.
        if (suid == null) {
            suid = "0";
        }

        String url = "https://api.paysdk.example/V2/Float/pay";

        // Text values pass through Uri.encode, e.g. product name "Gold Pack" becomes Gold%20Pack;
        // the app id, coop id and amount are appended as they are, so an amount of 6 is sent as
        // 6.0 because it is a float.
        url += "?token=" + Uri.encode(gameSDK.getUserData("user_token"));
        url += "&app_id=" + gameSDK.getConfigInfo().getAppID();
        url += "&coop_id=" + gameSDK.getConfigInfo().getCoopID();
        url += "&suid=" + Uri.encode(suid);
        url += "&amount=" + amount;
        url += "&product_name=" + Uri.encode(productName);
        url += "&role_id=" + Uri.encode(roleID);
        url += "&server_id=" + Uri.encode(serverID);
        url += "&callback_info=" + Uri.encode(callbackInfo);
        url += "&cp_orderid=" + Uri.encode(cpOrderID);

        return url;
    }

    //检测订单是否成功
    private void checkOrder() {
        // Cleared first, so repeated CHECK_ORDER messages send one request per hand-off.
        isCheckOrder = false;
        Map<String, String> params = new HashMap<>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", gameSDK.getConfigInfo().getAppID()+"");
        params.put("cp_orderid", cpOrderID);
        params.put("orderid", payOrderID);
        Log.e(TAG,"app_id:"+gameSDK.getConfigInfo().getAppID()+"   cp_orderid:"+cpOrderID+"   orderid:"+payOrderID);
        // The reply comes back through onSuccess or onError, with this fragment as the listener.
        HttpUtil.checkPayOrder(mActivity, params, this);
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The tag is the object's toString; commitAllowingStateLoss lets the add go through even
        // after the activity has saved its state.
        fragmentManager
                .beginTransaction()
                .add(this, this.toString())
                .commitAllowingStateLoss();
    }

    public void dismissDialog() {
        Log.e(TAG, "dismissDialog~~~~~");
        // Dismissing the Dialog fires the fragment's onDismiss and so the caller's listener; does
        // nothing before the dialog exists.
        if (getDialog() != null){
            getDialog().dismiss();
        }
    }

    public void hideDialog() {
        // Hides without dismissing, so no dismiss listener fires and onResume can show it again.
        if (getDialog() != null){
            getDialog().hide();
        }
    }

    //检测订单回调 success
    @Override
    public void onSuccess(String method, int code, String description, String data) {
        // Only the order-check method is handled. A success reply is passed on as code 11 with no
        // order id, and dismissal goes through mHandler instead of being called directly.
        if (method.equals("Login/checkPayOrder")) {
            isCheckOrder = false;
            gameSDK.getPayListener().paySuccess(11, description,null);
            Log.e(TAG, "onSuccess dismiss~~~~");
            mHandler.sendEmptyMessage(DIALOG_DISMISS);
        }
    }

    //检测订单回调 error
    @Override
    public void onError(String method, int code, String description) {
        // An error reply also goes through paySuccess, with code 12, and closes the dialog the
        // same way.
        if (method.equals("Login/checkPayOrder")) {
            isCheckOrder = false;
            gameSDK.getPayListener().paySuccess(12, description,null);
            Log.e(TAG, "onError dismiss~~~~");
            mHandler.sendEmptyMessage(DIALOG_DISMISS);
        }
    }
}
