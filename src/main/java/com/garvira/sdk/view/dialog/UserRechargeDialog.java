package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")

public class UserRechargeDialog extends DialogFragment implements OnHttpListener {
    private final static String TAG = "UserRechargeDialog";
    private Context mContext;
    /**
     * Window geometry copied into the layout params in onResume; because gravity is LEFT|TOP
     * there, x is the offset from the left edge of the screen.
     */
    private int x,width,height;
    private GameSDK gameSDK;
    private WebView rechargeWebView;
    private ProgressBar rechargeProgressBar;
    private RelativeLayout rechargeClose;
    /**
     * Set from the orderid query parameter of the pay-order-jump redirect and sent by checkOrder;
     * it keeps its initial value if no such redirect was seen.
     */
    private String payOrderID = "";
    /**
     * One-shot flag: the first history update clears the WebView history and then turns this off,
     * so later pages keep their back history.
     */
    private boolean needClearHistory = true;
    /**
     * True only between handing a payment URL to an external app and the payCallback redirect,
     * checkOrder or a check result; it gates CHECK_ORDER so resumes without a pending payment do
     * nothing.
     */
    private boolean isCheckOrder = false;

    /**
     * Message codes for mHandler: one launches an external payment URL and the other runs the
     * delayed order check.
     */
    private final static int ALI_OR_WX_PAY = 10001;
    private final static int CHECK_ORDER = 10002;

    /**
     * Notified only when a payment succeeds and the dialog closes, or when the server check
     * returns; the close button and the goback result dismiss without calling it.
     */
    private OnDismissListener listener = null;
    public interface OnDismissListener{
        void onDismiss();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the dialog; posting from shouldOverrideUrlLoading defers the app launch until after that
     * callback returns.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == ALI_OR_WX_PAY){
                final String url = (String)msg.obj;
                // Only non-http schemes are launched as intents; empty or web URLs are dropped
                // here.
                if(TextUtils.isEmpty(url) || url.startsWith("http")){
                    return;
                }
                try{
                    // An ACTION_VIEW intent lets the system find the app registered for the
                    // scheme; if none is installed, the exception turns into a long toast.
                    UserRechargeDialog.this.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                }catch(Exception e){
                    ToastUtil.showLongToast(UserRechargeDialog.this.mContext, "手机没有安装支付宝或者微信，或者安装支付宝或者微信的版本过低！");
                    return;
                }
            } else if(msg.what == CHECK_ORDER){
                // A pending check runs once; checkOrder clears the flag before its request.
                if(isCheckOrder){
                    checkOrder();
                }
            }
        }
    };

    // Used only by the framework when it rebuilds the activity.
    public UserRechargeDialog(){
    }

    /**
     * The only constructor that sets mContext and gameSDK, which every later method uses.
     */
    public UserRechargeDialog(Context context,int x,int width,int height){
        mContext = context;
        gameSDK = GameSDK.getInstance(context);
        this.x = x;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if(mContext == null){
            dismissAllowingStateLoss();
        }
        // The full-screen no-title theme must be set in onCreate, before the framework builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL , android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built in code on mContext, not from the inflater; initContentView must
        // run first because initWebView and initEvent use the views it creates.
        LinearLayout contentView = new LinearLayout(mContext);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        initContentView(contentView);
        initWebView();
        initEvent();

        return contentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // With cancel disabled, the back key does not close the dialog; only the close button or
        // the payment flow dismisses it.
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // dimAmount 0 together with FLAG_DIM_BEHIND keeps the window behind undimmed.
        lp.dimAmount = 0.0f;//设置对话框背景变暗程度
        lp.width = this.width;
        lp.height = this.height;
        lp.x=this.x;//新位置X坐标
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        /* 把dialog背景设为透明*/
        window.setBackgroundDrawableResource(android.R.color.transparent);
        Log.e(TAG,"onResume~~~~");
        // Each resume, including the return from an external payment app, schedules an order check
        // one second later; it only acts if isCheckOrder is still true by then.
        mHandler.sendEmptyMessageDelayed(CHECK_ORDER, 1000);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Frees the WebView when the view goes away; a new one is created if onCreateView runs
        // again.
        rechargeWebView.destroy();
    }

    private void initContentView(LinearLayout contentView){
        RelativeLayout rlTopPan = new RelativeLayout(mContext);
        // Top bar, 60dp high, holding the close target on the left and the title centred over the
        // full width.
        contentView.addView(rlTopPan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext,60)));

        // The whole 60x60dp area is the click target, not just the 20dp back icon inside it.
        rechargeClose = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext,60),Utils.dip2px(mContext,60));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopPan.addView(rechargeClose, rlLP);

        ImageView imgBack = new ImageView(mContext);
        imgBack.setImageBitmap(AResource.getBitmapByName("game_sdk_back"));
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(Utils.dip2px(mContext,20),Utils.dip2px(mContext,20));
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mContext,10);
        rechargeClose.addView(imgBack, rlLP1);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("猪猪币充值");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        rlTopPan.addView(tvTitle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        contentView.addView(vLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext,0.5f)));

        // Holds the WebView and the progress bar overlaid on it, stacked below the bar and the
        // divider line.
        FrameLayout flWebMain = new FrameLayout(mContext);
        contentView.addView(flWebMain, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        rechargeWebView = new WebView(mContext);
        flWebMain.addView(rechargeWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Visible from creation; onPageStarted and onPageFinished toggle it for each page load.
        rechargeProgressBar = new ProgressBar(mContext);
        rechargeProgressBar.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams flLP = new FrameLayout.LayoutParams(Utils.dip2px(mContext,40),Utils.dip2px(mContext,40));
        flLP.gravity = Gravity.CENTER;
        flWebMain.addView(rechargeProgressBar, flLP);
    }


    private void initWebView(){
        WebSettings webSettings = rechargeWebView.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);  //设置DOM缓存
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setUseWideViewPort(true);   //两者都为true，网页适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false); // 不使用内置缩放控件
        webSettings.setSupportZoom(true); // 设置支持缩放

        // The constructor's own ctor value is only a stand-by here; history is cleared again on
        // the first visited-history update through needClearHistory.
        rechargeWebView.clearHistory();
        rechargeWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
        rechargeWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean retValue = true;
                Log.e(TAG,"shouldOverrideUrlLoading:"+url);
                // The order id is captured but the load is not intercepted; control falls through
                // to the default handling.
                if(url.startsWith("https://api.sdk.example/V1/Float/payOrderJump.html")){
                    HashMap<String,String> retParams = Utils.getAlipayURLParams(url);
                    payOrderID = retParams.get("orderid");
                } else if(url.startsWith("https://api.sdk.example/payCallback")){
                    // A callback ends the external-payment wait, so a later resume does not query
                    // the server again.
                    isCheckOrder = false;
                    HashMap<String,String> retParams = Utils.getAlipayURLParams(url);
                    // The balance is summed with BigDecimal on the strings, so a balance of
                    // "12.50" plus an amount of "30" gives "42.50" without float rounding;
                    // toPlainString keeps the result out of exponent form.
                    if(retParams.get("result").equals("success")){
                        Log.e(TAG,"curr:"+Float.parseFloat(gameSDK.getUserInfo().getMoney())+ "   add:"+Float.parseFloat(retParams.get("amount")));
                        BigDecimal userMoney = new BigDecimal(gameSDK.getUserInfo().getMoney()).add(new BigDecimal(retParams.get("amount")));
                        Log.e(TAG,"userMoney:"+userMoney);
                        gameSDK.getUserInfo().setMoney(userMoney.toPlainString());
                        ToastUtil.showShortToast(mContext,"充值成功！");

                        // The dialog closes only when the callback sets close to 1; otherwise the
                        // page stays open after the toast.
                        if(retParams.get("close").equals("1")){
                             rechargeWebView.loadUrl("");
                           if(listener != null){
                               listener.onDismiss();
                           }
                            if(getDialog() != null){
                                getDialog().dismiss();
                            }
                        }
                    }else if(retParams.get("result").equals("goback")){
                        rechargeWebView.loadUrl("");
                        if(getDialog() != null){
                            getDialog().dismiss();
                        }
                    } else {
                        ToastUtil.showShortToast(mContext,retParams.get("message"));
                        if(retParams.get("close").equals("1")){
                            rechargeWebView.loadUrl("");
                            if(getDialog() != null){
                                getDialog().dismiss();
                            }
                        }
                    }
                } else if(url.startsWith("alipays://platformapi/startApp")){
                    // The flag is raised before the launch so the resume that follows the return
                    // from the external app triggers checkOrder; returning true keeps the WebView
                    // from loading the scheme itself.
                    isCheckOrder = true;
                    Message message = mHandler.obtainMessage();
                    message.what = ALI_OR_WX_PAY;
                    message.obj = url;
                    mHandler.sendMessage(message);
                    return retValue;
                } else if(url.startsWith("weixin://wap/pay")){
                    isCheckOrder = true;
                    Message message = mHandler.obtainMessage();
                    message.what = ALI_OR_WX_PAY;
                    message.obj = url;
                    mHandler.sendMessage(message);
                    return retValue;
                }
                // Every URL not matched above, and both the pay-order-jump and payCallback URLs
                // after their handling, go to the default behaviour.
                retValue = super.shouldOverrideUrlLoading(webView, url);
                return retValue;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Only a main-frame failure replaces the page content; failed sub-resources are
                // ignored.
                if(webResourceRequest.isForMainFrame()){
                    webView.loadData("","text/html","UTF-8");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                rechargeProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                rechargeProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                // Clearing once after the first page is recorded means the back history never
                // leads to the first page loaded in the dialog.
                if(needClearHistory){
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });

        // The starting page is identified by the stored user token and the os_type parameter.
        String rechargeURL = "https://api.sdk.example/V2/Float/moneyRecharge";
        rechargeURL += "?token="+gameSDK.getUserData("user_token");
        rechargeURL += "&os_type=android";
        rechargeWebView.loadUrl(rechargeURL);
    }

    private void initEvent(){
        // Closing by hand dismisses without notifying the listener.
        rechargeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getDialog() != null){
                    getDialog().dismiss();
                }
            }
        });
    }

    private void checkOrder() {
        // Cleared before the request so that another resume during the network call does not send
        // a second check.
        isCheckOrder = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("api_token", gameSDK.getUserData("user_token"));
        params.put("app_id", "");
        params.put("cp_orderid", "");
        params.put("orderid", this.payOrderID);
        // The answer arrives through onSuccess or onError with the method name
        // "Login/checkPayOrder".
        HttpUtil.checkPayOrder(this.mContext, params, this);
    }

    @Override
    public void onSuccess(String method, int code, String message, String data) {
        // Other methods reported to this listener are ignored.
        if (method.equals("Login/checkPayOrder")) {
            isCheckOrder = false;
            ToastUtil.showShortToast(this.mContext,"充值成功！");
            // Here the returned data is stored as the whole new balance, unlike the payCallback
            // branch, which adds the amount to the current balance.
            this.gameSDK.getUserInfo().setMoney(data);
            rechargeWebView.loadUrl("");
            if(listener != null){
                listener.onDismiss();
            }
            if(getDialog() != null){
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onError(String method, int code, String message) {
        // A failed check also closes the dialog and notifies the listener, the same way a success
        // does.
        if (method.equals("Login/checkPayOrder")) {
            isCheckOrder = false;
            ToastUtil.showShortToast(this.mContext,"充值失败！");
            rechargeWebView.loadUrl("");
            if(listener != null){
                listener.onDismiss();
            }
            if(getDialog() != null){
                getDialog().dismiss();
            }
        }
    }

    /**
     * Must be set before a payment finishes for the call to be seen; a null value disables
     * notification.
     */
    public void setOnDismissListener(OnDismissListener listener){
        this.listener = listener;
    }

    public void showDialog(FragmentManager fm){
        // The tag comes from toString, so each instance gets its own tag; committing while
        // allowing state loss lets the add go through even after the activity has saved its state.
        fm.beginTransaction().add(this,UserRechargeDialog.this.toString()).commitAllowingStateLoss();
    }
}
