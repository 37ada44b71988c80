/*
 * Shows a customer-service web page in a com.tencent.smtt WebView under a title bar, with a
 * centred spinner over the page while it loads. onCreateView only builds the views; onViewCreated
 * then configures the WebView, installs its clients and loads the service-centre address, which
 * carries the configured app id and coop id. onDestroyView destroys the WebView. The WebViewClient
 * sends mqqwpa/mqq chat and card links and tel: links to other apps through intents, leaves other
 * URLs in the WebView, and clears navigation history after every history update.
 */
package com.garvira.sdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.sdk.GameSDK;
import com.garvira.sdk.common.Constants;
import com.garvira.sdk.utils.LogUtil;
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

/**
 * 悬浮窗-客服 Fragment
 */
@SuppressLint("ValidFragment")
public class FloatServiceFragment extends Fragment {

    private static final String TAG = "FloatServiceFragment";

    /**
     * Set only by the Activity constructor; the no-argument constructor leaves it and gameSDK
     * null.
     */
    private Activity mActivity;
    private GameSDK gameSDK;
    /**
     * Created in onCreateView, configured and loaded in onViewCreated, destroyed in onDestroyView.
     * Each step depends on the one before it.
     */
    private WebView mWebView;
    private LinearLayout mContentView;
    /**
     * Shown when created and at every page start; hidden when a page finishes.
     */
    private ProgressBar mProgressBar;
    // Used only by the framework when it rebuilds the activity.
    public FloatServiceFragment() {
    }

    public FloatServiceFragment(Activity activity) {
        this.mActivity = activity;
        this.gameSDK = GameSDK.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //主布局
        mContentView = new LinearLayout(this.mActivity);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //标题
        TextView tvTitle = new TextView(mActivity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("客服中心");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContentView.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 50)));
        //分隔线
        View vLine = new View(mActivity);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 0.5f)));
        //webview容器
        FrameLayout flWebMain = new FrameLayout(mActivity);
        // Holds the spinner and the WebView. Because the spinner is added after the WebView, the
        // FrameLayout draws it on top.
        mContentView.addView(flWebMain, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //webview
        mWebView = new WebView(mActivity);
        flWebMain.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //progressBar
        mProgressBar = new ProgressBar(mActivity);
        mProgressBar.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(
                Utils.dip2px(mActivity, 40), Utils.dip2px(mActivity, 40));
        pbLP.gravity = Gravity.CENTER;
        flWebMain.addView(mProgressBar, pbLP);
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends this WebView. A later onCreateView builds a new instance rather than reusing it.
        mWebView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configuration happens here because mWebView exists only after onCreateView has returned.
        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        //WebSettings
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, pop-up windows opened by script and DOM storage are enabled for the page's
        // scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);
        // Together with the next line, lays the page out at its viewport width and zooms out so it
        // fits the view. Pinch zoom is allowed without the built-in zoom buttons.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        // WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }
        });
        // WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean flag = true;
                //打开QQ,返回
                LogUtil.E("TAG", "url:" + url);
                if (url.startsWith("mqqwpa://im/chat") || url.startsWith("mqq://card/show_pslcard")) {
                    try{
                        // Throws when no installed app handles the link. The catch turns that into
                        // a toast asking the user to check the install.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch(Exception e){
                        e.printStackTrace();
                        ToastUtil.showShortToast(mActivity,"请检查是否安装QQ");
                    }
                    // Runs whether or not the hand-off succeeded; it only moves back if the
                    // history has an earlier entry.
                    mWebView.goBack();
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, and no call is
                    // placed. Without a dialer app (a tablet) the tap does nothing.
                    try{
                        startActivity(new Intent(
                                Intent.ACTION_DIAL, Uri.parse(url)));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    mWebView.goBack();
                } else {
                    flag = false;
                }
                return flag;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // A failed page is replaced with blank HTML content; a failed image or script
                // keeps the page.
                if (webResourceRequest.isForMainFrame()) {
                    // Loading empty text/html content replaces the failed main page with a blank
                    // one.
                    webView.loadData("", "text/html", "UTF-8");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels that load, so the page is never shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
                return super.shouldOverrideKeyEvent(webView, event);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Also runs for a load that failed or was cancelled, so the spinner does not stay
                // visible.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                // Clears history after each update, so the back stack holds only the current page
                // and there is no earlier page to return to.
                webView.clearHistory();
            }
        });
        //WebViewLoad
        String url = "https://api.gamesdk.example/V1/Float/serviceCenter" +
                "?app_id=" + gameSDK.getConfigInfo().getAppID() +
                "&coop_id=" + gameSDK.getConfigInfo().getCoopID();
        LogUtil.E(TAG, "load:" + url);
        // Starting this load triggers onPageStarted, which shows the spinner again.
        mWebView.loadUrl(url);
    }
}
