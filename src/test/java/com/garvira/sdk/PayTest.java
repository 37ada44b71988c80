package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

/** Job 15: game payment. */
public class PayTest extends SdkTestCase {

    static WebView systemWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = systemWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void paySuccessReported() {
        enterGame();
        sdk.pay(game, 6f, "元宝", "s1", "r1", "cp-1", "cb", payListener);
        View page = fragmentView(game);
        WebView web = systemWebView(page);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.paysdk.example/payCallback?result=success&close=1&cp_orderid=cp-1");
        idle();
        assertEquals("[paySuccess 200 充值成功！ cp-1]", told.toString());
    }
}
