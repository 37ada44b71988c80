/*
 * Checks each way a recharge from the float panel can end: a success callback, going back, a
 * failure message, and the two pay-app routes that are checked after the game returns. Each test
 * starts on the panel showing the seeded balance of 100.00. Page navigation is faked by handing
 * URLs straight to the WebView's client.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** Job 14: recharging the platform coins from the float panel's home tab. */
public class RechargeTest extends SdkTestCase {

    private static final String CALLBACK = "https://api.sdk.example/payCallback?result=";

    private View panel;

    @Before
    public void openHome() {
        panel = openPanel();
        waitFor(() -> find(panel, "猪猪币：100.00") != null);
    }

    private WebView openRecharge() {
        click(panel, "充值猪猪币");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return webView(fragmentView(game));
    }

    private void load(WebView web, String url) {
        // Calls the client as the page would on navigation; the return value is ignored, and only
        // the effects after idle() are checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** Leaves the game for the pay app and comes back; the page checks the order 1 s later. */
    private void returnFromPayApp() {
        // Pause then resume fires the lifecycle callbacks that a trip to another app would;
        // advancing one second lets the delayed check run.
        gameController.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void successAddsToTheBalance() {
        WebView web = openRecharge();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("token=token-demo"));
        failLoad(web, false);
        assertNull(shadowOf(web).getLastLoadData());
        // From 100.00, amount=50 gives the 150 asserted below; close=1 is expected to leave the
        // panel as the top dialog.
        load(web, CALLBACK + "success&amount=50&close=1");
        assertEquals("充值成功！", lastToast());
        assertSame(panel, fragmentView(game));
        String money = sdk.getUserInfo().getMoney();
        assertEquals(150.0, Double.parseDouble(money), 0.001);
        assertTrue(find(panel, "猪猪币：" + money).isShown());
    }

    @Test
    public void otherResultsAndThePayApps() {
        load(openRecharge(), CALLBACK + "goback&close=1");
        assertSame(panel, fragmentView(game));
        load(openRecharge(), CALLBACK + "fail&message=充值未完成&close=1");
        assertEquals("充值未完成", lastToast());
        assertSame(panel, fragmentView(game));

        WebView web = openRecharge();
        String weixin = "weixin://wap/pay?prepayid=p-1";
        load(web, weixin);
        assertEquals(weixin, shadowOf(game).getNextStartedActivity().getDataString());
        returnFromPayApp();
        // Nothing was marked paid on the server, so the check after returning ends in the failure
        // toast.
        waitFor(() -> "充值失败！".equals(lastToast()));
        assertSame(panel, fragmentView(game));

        web = openRecharge();
        load(web, "https://api.sdk.example/V1/Float/payOrderJump.html?orderid=o-9");
        String alipay = "alipays://platformapi/startApp?appId=20000067&url=pay";
        load(web, alipay);
        assertEquals(alipay, shadowOf(game).getNextStartedActivity().getDataString());
        // Marks order o-9, named by the jump page loaded above, paid for 20, so the balance
        // becomes 100.00 + 20 = 120.00.
        server.markPaid("o-9", 20);
        returnFromPayApp();
        waitFor(() -> find(panel, "猪猪币：120.00") != null);
        assertEquals("120.00", sdk.getUserInfo().getMoney());
        assertSame(panel, fragmentView(game));
    }
}
