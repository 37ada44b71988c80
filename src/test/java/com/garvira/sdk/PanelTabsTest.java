/*
 * Runs the float panel's servers, packs, messages and service tabs against the test server's
 * seeded data. The servers tab splits opened entries from upcoming ones, the packs tab claims a
 * code and copies it, the messages tab opens a news page in a WebView, and the service tab hands
 * links with special schemes to other apps. Every tab loads asynchronously, so each test waits
 * with waitFor before asserting.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

/** Jobs 10 to 13: the float panel's servers, gift packs, messages and service tabs. */
public class PanelTabsTest extends SdkTestCase {

    @Test
    public void serversTabListsOpenedThenUpcoming() {
        View panel = openPanel();
        click(panel, "开服");
        // Waiting for the second opened server shows the list has rendered; the upcoming 双线99服
        // must not appear in it.
        waitFor(() -> find(panel, "双线2服") != null);
        assertTrue(find(panel, "双线1服").isShown());
        assertTrue(find(panel, "2026-06-01").isShown());
        assertNull(find(panel, "双线99服"));
        // The end-of-list footer stays GONE while the list has rows.
        assertEquals(View.GONE, find(panel, "没有更多内容...").getVisibility());

        click(panel, "即将开服");
        waitFor(() -> find(panel, "双线99服") != null);
        assertTrue(find(panel, "2099-01-01").isShown());
        assertNull(find(panel, "双线1服"));
    }

    @Test
    public void emptyServerListShowsItsFooter() {
        synchronized (server) {
            // Removing index 2 from the seeded servers leaves the upcoming list empty, which is
            // what brings up the footer later.
            seed.getJSONArray("servers").remove(2);
        }
        View panel = openPanel();
        click(panel, "开服");
        waitFor(() -> find(panel, "双线1服") != null);
        // A one-element array lets the observer count changes from inside the anonymous class; the
        // footer's parent is the ListView whose adapter is observed.
        int[] changes = {0};
        ((ListView) find(panel, "没有更多内容...").getParent()).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        click(panel, "即将开服");
        waitFor(() -> find(panel, "没有更多内容...").isShown());
        assertNull(find(panel, "双线1服"));
        // Switching to the empty upcoming list must notify the adapter exactly once so the old
        // rows disappear.
        assertEquals("the list is told its rows are gone", 1, changes[0]);
    }

    @Test
    public void packsAreClaimedAndCopied() {
        View panel = openPanel();
        click(panel, "礼包");
        waitFor(() -> find(panel, "至尊礼包") != null);
        assertTrue(find(panel, "剩余：75%").isShown());
        assertTrue(find(panel, "剩余：0%").isShown());
        // Both packs show a 领取 button, including the one at 0% remaining.
        assertEquals(2, findAll(panel, "领取").size());

        // Claiming the first pack replaces its button with the code NEW-0002 and a 复制 button.
        findAll(panel, "领取").get(0).performClick();
        waitFor(() -> find(panel, "复制") != null);
        assertTrue(find(panel, "礼包码：NEW-0002").isShown());
        click(panel, "复制");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NEW-0002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已复制到粘贴板，可以进游戏内粘贴使用！", lastToast());

        // Claiming the other pack is refused with 礼包已经领完了 and its button stays, which leaves one
        // 领取.
        click(panel, "领取");
        waitFor(() -> "礼包已经领完了".equals(lastToast()));
        assertEquals(1, findAll(panel, "领取").size());
    }

    @Test
    public void messageRowOpensItsPage() {
        View panel = openPanel();
        click(panel, "消息");
        waitFor(() -> find(panel, "双十二充值返利活动") != null);
        // The clickable row is three levels above the title text.
        View row = (View) find(panel, "双十二充值返利活动").getParent().getParent().getParent();
        row.performClick();
        View page = fragmentView(game);
        assertTrue(find(page, "活动").isShown());
        assertEquals("https://www.garvira.example/news/2", shadowOf(webView(page)).getLastLoadedUrl());
        // A missing image leaves the page; only a page that fails itself is blanked.
        failLoad(webView(page), false);
        assertNull(shadowOf(webView(page)).getLastLoadData());
        failLoad(webView(page), true);
        assertEquals("", shadowOf(webView(page)).getLastLoadData().data);
    }

    @Test
    public void serviceLinksOpenTheirApps() {
        View panel = openPanel();
        click(panel, "客服");
        WebView web = webView(panel);
        // The service page URL carries the app_id and coop_id from the test setup.
        assertEquals("https://api.gamesdk.example/V1/Float/serviceCenter?app_id=1001&coop_id=1",
                shadowOf(web).getLastLoadedUrl());
        // A failed image keeps the page; a failed page is blanked.
        failLoad(web, false);
        assertNull(shadowOf(web).getLastLoadData());
        failLoad(web, true);
        assertEquals("", shadowOf(web).getLastLoadData().data);
        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=123456";
        String card = "mqq://card/show_pslcard?uin=123456";
        String tel = "tel:4000000000";
        // For each link the client returns true and starts an activity with the URL as its data:
        // tel: uses ACTION_DIAL, the QQ schemes use ACTION_VIEW.
        for (String url : new String[]{qq, card, tel}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            Intent started = shadowOf(game).getNextStartedActivity();
            assertEquals(url, started.getDataString());
            assertEquals(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, started.getAction());
        }

        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // QQ link now fails and the toast asks the player to install QQ.
        shadowOf(game.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, qq));
        idle();
        assertEquals("请检查是否安装QQ", lastToast());
        // No dialer (a tablet): the tap does nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel));
    }
}
