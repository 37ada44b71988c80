/*
 * Shows a web page in a dialog window whose pixel size and horizontal offset come from the caller.
 * The header's back area is the only control that closes it. The views are built in code in
 * onCreateView, and onViewCreated then wires the back area and loads the page through initWebView.
 * onResume sizes and places the window each time the fragment resumes, and onDestroyView destroys
 * the WebView. showDialog adds the fragment through a transaction that is allowed after state has
 * been saved.
 */
package com.garvira.sdk.view.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.garvira.sdk.common.AResource;
import com.garvira.sdk.common.Constants;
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
 * Suppressed because the fragment has a constructor with arguments. After a process restart the
 * system recreates fragments through the no-arg constructor, so context, url and sizes are
 * missing and the dialog closes itself.
 */
@SuppressLint("ValidFragment")
public class UserMessageDialog extends DialogFragment {
    /**
     * Every view is built with this context, not the fragment's activity. It is null only when the
     * no-arg constructor ran.
     */
    private Context mContext;
    private WebView mWebView;
    private RelativeLayout titleBack;
    private LinearLayout mContentView;
    private ProgressBar mProgressBar;
    private String url;
    /**
     * Horizontal window offset in pixels. Because onResume sets LEFT|TOP gravity, it is measured
     * from the left edge; no vertical offset is set.
     */
    private int x;
    private int width,height;

    // Used only by the framework when it rebuilds the activity.
    public UserMessageDialog() {
    }

    public UserMessageDialog(Context context, String url, int x, int width, int height) {
        super();
        this.mContext = context;
        this.url = url;
        this.x = x;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework without its constructor values: it closes.
        if (mContext == null) {
            // dismissAllowingStateLoss removes the fragment even if the activity state has already
            // been saved, where dismiss would throw.
            dismissAllowingStateLoss();
        }
        // setStyle has to come before the fragment builds its Dialog, which happens after
        // onCreate. The fullscreen no-title theme removes the dialog's own title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContentView = new LinearLayout(mContext);
        mContentView.setBackgroundColor(Color.WHITE);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout rlTopPan = new RelativeLayout(mContext);
        mContentView.addView(rlTopPan,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext, 60)));

        titleBack = new RelativeLayout(mContext);
        // The 60dp touch area is much larger than the 20dp icon inside it, so the back tap is easy
        // to hit.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 60),Utils.dip2px(mContext, 60));
        rlLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTopPan.addView(titleBack,rlLP);

        ImageView imgBack = new ImageView(mContext);
        imgBack.setImageBitmap(AResource.getBitmapByName("game_sdk_back"));
        imgBack.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rlLP1 = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20),Utils.dip2px(mContext, 20));
        rlLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlLP1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlLP1.leftMargin = Utils.dip2px(mContext, 10);
        titleBack.addView(imgBack,rlLP1);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("活动");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // The title fills the whole header and is added after the back area, so it is drawn over
        // it. A plain TextView does not take taps, so they still reach titleBack.
        rlTopPan.addView(tvTitle,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Constants.COLOR_BORDER_LINE);
        mContentView.addView(vLine,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.dip2px(mContext, 0.5f)));

        FrameLayout flWebMain = new FrameLayout(mContext);
        // With MATCH_PARENT the web area takes the height left under the header.
        mContentView.addView(flWebMain,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView = new WebView(mContext);
        flWebMain.addView(mWebView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // The spinner stays hidden until a page starts loading. The WebViewClient below toggles
        // it.
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams flLP = new FrameLayout.LayoutParams(Utils.dip2px(mContext, 40),Utils.dip2px(mContext, 40));
        flLP.gravity = Gravity.CENTER;
        // FrameLayout draws later children on top, so the spinner sits centred over the web
        // content.
        flWebMain.addView(mProgressBar,flLP);

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // initWebView runs here because mWebView only exists once onCreateView has returned.
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so the back key and outside taps do not close the dialog; only titleBack
        // does.
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set, but with a dim amount of 0, so whatever lies behind the window
        // stays fully visible.
        lp.dimAmount = 0.0f;
        lp.height = this.height;
        lp.width = this.width;
        lp.x = this.x;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        // A transparent window background leaves only the white content view painted inside the
        // window's bounds.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.LEFT | Gravity.TOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with its view hierarchy. The next onCreateView builds a new one
        // and loads the url again.
        mWebView.destroy();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Wide viewport with overview mode lays the page out at its own viewport width and scales
        // it to fit the window.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress values are not used; the spinner follows page start and finish instead.
                super.onProgressChanged(webView, i);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // A failed page is replaced with an empty one, so the web view's default error
                // page is not shown. A failed image or script leaves the page as it is.
                if (webResourceRequest.isForMainFrame()) {
                    // Empty data with an HTML MIME type leaves a blank white page.
                    webView.loadData("", "text/html", "UTF-8");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() stops the load on any certificate error, so such a page is never shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Every navigation, including redirects that start a new page, shows the spinner
                // again until onPageFinished hides it.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                // History is cleared after each update, so the back/forward list never holds more
                // than the current page.
                webView.clearHistory();
            }
        });
        // The constructor's url is loaded once per view creation.
        mWebView.loadUrl(url);
    }

    public void showDialog(FragmentManager fragmentManager) {
        // toString() gives a per-instance tag. commitAllowingStateLoss lets the add run even after
        // state is saved, but the add may then be lost if the activity is later restored.
        fragmentManager.beginTransaction().add(this,toString()).commitAllowingStateLoss();
    }
}
