/*
 * Covers game payment through sdk.pay and PayWayDialog: the pay page's URL and query parameters,
 * and the callback URL whose result and close parameters decide between reporting success, showing
 * a message, going back and closing. It also checks the unpaid order reported when the game
 * resumes after a wallet app was opened. Every test signs in first, and the expected pay URL then
 * carries the token token-demo.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvira.sdk.view.dialog.PayWayDialog;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** Job 15: game payment, with the pay page's result/close branches and the unpaid order. */
public class PayTest extends SdkTestCase {

    /**
     * The result value is appended to this prefix, followed by close and sometimes a message.
     */
    private static final String CALLBACK = "https://api.paysdk.example/payCallback?cp_orderid=cp-1&result=";

    @Before
    public void signIn() {
        enterGame();
    }

    private View openPay() {
        sdk.pay(game, 6f, "元宝", "s1", "r1", "cp-1", "cb", payListener);
        return fragmentView(game);
    }

    /**
     * Hands the URL to the page's WebViewClient as if the page had navigated to it, then idles so
     * any posted work runs.
     */
    private void load(View page, String url) {
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    @Test
    public void payPageReportsSuccess() {
        View page = openPay();
        Uri loaded = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("/V2/Float/pay", loaded.getPath());
        // Name and value pairs; the float amount 6f arrives as 6.0.
        String[] expected = {"token", "token-demo", "app_id", "1001", "coop_id", "1", "amount", "6.0",
            "product_name", "元宝", "server_id", "s1", "role_id", "r1", "cp_orderid", "cp-1", "callback_info", "cb"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], loaded.getQueryParameter(expected[i]));
        }

        load(page, CALLBACK + "success&close=1");
        // A success with close=1 reports paySuccess with code 200 and the order id cp-1, then
        // closes the page.
        assertEquals("[paySuccess 200 充值成功！ cp-1]", told.toString());
        assertNull(fragmentView(game));
    }

    @Test
    public void namesWithSpacesAndAmpersandsReachThePayPageWhole() {
        // getQueryParameter decodes each value, so getting the spaces, = and & back whole shows
        // each value was encoded on its own.
        sdk.pay(game, 6f, "60 元宝 & 礼包", "s 1", "r=1", "cp-1", "uid=7&zone=2", payListener);
        Uri loaded = Uri.parse(shadowOf(webView(fragmentView(game))).getLastLoadedUrl());
        assertEquals("60 元宝 & 礼包", loaded.getQueryParameter("product_name"));
        assertEquals("s 1", loaded.getQueryParameter("server_id"));
        assertEquals("r=1", loaded.getQueryParameter("role_id"));
        assertEquals("uid=7&zone=2", loaded.getQueryParameter("callback_info"));
        assertEquals("cp-1", loaded.getQueryParameter("cp_orderid"));
    }

    @Test
    public void theDismissListenerIsToldWhenThePageCloses() {
        PayWayDialog dialog = new PayWayDialog(game);
        dialog.setParam(6f, "元宝", "s1", "r1", "cp-1", "cb", () -> told.add("dismissed"));
        // The close icon is the third child of the row holding the 充值 title; clicking it must
        // close the page and run the dismiss runnable.
        dialog.showDialog(game.getFragmentManager());
        ((ViewGroup) find(fragmentView(game), "充值").getParent()).getChildAt(2).performClick();
        idle();
        assertNull(fragmentView(game));
        assertEquals("[dismissed]", told.toString());
    }

    @Test
    public void callbacksFollowResultAndClose() {
        View page = openPay();
        // A success with close=0 already reports paySuccess, the only one in the final list, but
        // keeps the page open.
        load(page, CALLBACK + "success&close=0");
        assertSame(page, fragmentView(game));
        load(page, CALLBACK + "fail&message=余额不足&close=0");
        assertEquals("余额不足", lastToast());
        assertSame(page, fragmentView(game));
        load(page, CALLBACK + "fail&message=支付已取消&close=1");
        assertEquals("支付已取消", lastToast());
        assertNull(fragmentView(game));
        assertEquals("[paySuccess 200 充值成功！ cp-1]", told.toString());

        // goback with close=1, the back icon and the close icon each report payGoBack and close
        // the page, which gives the three entries at the end.
        load(openPay(), CALLBACK + "goback&close=1");
        assertNull(fragmentView(game));
        View backIcon = ((ViewGroup) find(openPay(), "充值").getParent()).getChildAt(1);
        backIcon.performClick();
        idle();
        assertNull(fragmentView(game));
        View closeIcon = ((ViewGroup) find(openPay(), "充值").getParent()).getChildAt(2);
        closeIcon.performClick();
        idle();
        assertNull(fragmentView(game));
        assertEquals("[paySuccess 200 充值成功！ cp-1, payGoBack, payGoBack, payGoBack]", told.toString());
    }

    @Test
    public void rebuildingTheGameClosesThePayPage() {
        openPay();
        gameController.recreate();
        assertNull(fragmentView(gameController.get()));
    }

    @Test
    public void unpaidOrderIsReportedOnReturn() {
        View page = openPay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String weixin = "weixin://wap/pay?prepayid=p-1";
        // The weixin and alipays schemes start an outside activity with the URL as its data.
        load(page, weixin);
        assertEquals(weixin, shadowOf(game).getNextStartedActivity().getDataString());
        String alipay = "alipays://platformapi/startApp?appId=20000067&url=pay";
        load(page, alipay);
        assertEquals(alipay, shadowOf(game).getNextStartedActivity().getDataString());

        // Pausing and resuming the game is followed by the unpaid-order report, code 12 with 订单未支付
        // and a null order id, and the page closes.
        gameController.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !told.isEmpty());
        assertEquals("[paySuccess 12 订单未支付 null]", told.toString());
        assertNull(fragmentView(game));
    }
}
